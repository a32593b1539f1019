/*
 * Shows one row per Homenagem that holds only its name. Binding sets the name text, then shows or
 * hides that view based on the same value. The context is held weakly, and binding skips the row
 * once it has been collected.
 */
package dravadex.infofunerais.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dravadex.infofunerais.R;
import dravadex.infofunerais.model.Homenagem;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomListAdapterHomenagens extends RecyclerView.Adapter<CustomListAdapterHomenagens.MyViewHolder> {
    private Activity activity;
    private List<Homenagem> homenagemItems;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LayoutInflater inflater;

        public TextView nome;

        public MyViewHolder(View view,final Context context) {
            super(view);
            if(inflater==null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(view==null)
                view = inflater.inflate(R.layout.list_row_homenagem, null);

            nome = (TextView) view.findViewById(R.id.h_nome);
        }
    }


    /**
     * Held weakly so the adapter does not keep the context alive; creation and binding act only
     * while it is still there.
     */
    WeakReference<Context> mContextWeakReference;

    /**
     * The list is kept by reference and read by position on each bind.
     */
    public CustomListAdapterHomenagens(Activity activity, List<Homenagem> homenagemItems,Context context) {

        this.activity = activity;
        this.homenagemItems = homenagemItems;

        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_homenagem, parent, false);

        final Context context = mContextWeakReference.get();
        if (context != null) {
            return new MyViewHolder(itemView,context);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Runs for each row shown, including reused holders, so the text and visibility are set
        // every time.
        final Context context = mContextWeakReference.get();
        if (context != null) {
            // getting homenagem data for the row
            Homenagem m = homenagemItems.get(position);

            // name
            holder.nome.setText(m.getNome());

            // Shows the name only when it is set and not "0", also on a recycled row. getNome
            // must not be null.
            if ((!m.getNome().isEmpty()) && (!m.getNome().equals("0"))) {
                holder.nome.setVisibility(View.VISIBLE);
            } else {
                holder.nome.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor.
        return homenagemItems.size();
    }

}
