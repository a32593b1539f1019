/*
 * Displays Condolencia records as rows with a sender name and a message, and hides either line
 * when its value is empty or "0". Rows come from list_row_condolencia. Binding reads the item at
 * the given position and is skipped once the weakly held context has been collected.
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
import dravadex.infofunerais.model.Condolencia;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomListAdapterCondolencias extends RecyclerView.Adapter<CustomListAdapterCondolencias.MyViewHolder> {

    // Held weakly. Both onCreateViewHolder and onBindViewHolder check it before touching the row.
    WeakReference<Context> mContextWeakReference;
    private Activity activity;
    // Read by position in onBindViewHolder, and its size is the item count.
    private List<Condolencia> condolenciaItems;


    // constructor: get condolenciaItems and bind to new data model
    public CustomListAdapterCondolencias(Activity activity, List<Condolencia> condolenciaItems, Context c) {
        this.activity = activity;
        this.condolenciaItems = condolenciaItems;
        mContextWeakReference = new WeakReference<>(c);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_condolencia, parent, false);
        final Context c = mContextWeakReference.get();
        if(c != null) {
            return new MyViewHolder(v, c);
        } else {
            return null;
        }
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Context c = mContextWeakReference.get();

        if(c != null) {
            Condolencia m = condolenciaItems.get(position);


            holder.nome.setText(m.getNome());
            // The text is set first, then the line is hidden for empty or "0". For example, a nome
            // of "0" hides the name line while a non-empty message still shows.
            if(!m.getNome().isEmpty() && !m.getNome().equals("0")) {
                holder.nome.setVisibility(View.VISIBLE);
            } else {
                holder.nome.setVisibility(View.GONE);
            }

            holder.mensagem.setText(String.valueOf(m.getMensagem()));
            if(!m.getMensagem().isEmpty() && !m.getMensagem().equals("0")) {
                holder.mensagem.setVisibility(View.VISIBLE);
            } else {
                holder.mensagem.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {
        return condolenciaItems.size();
    }

    // Looks up the name and message views in list_row_condolencia by their h_ ids.
    public class MyViewHolder extends RecyclerView.ViewHolder {
        // constructor: get view items from corresponding layout

        private LayoutInflater inflater;
        public TextView nome, email, mensagem;



        public MyViewHolder(View convertView, final Context context) {
            super(convertView);

            // The inflater is used only when no view is passed in. The row from onCreateViewHolder
            // is already inflated.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_row_condolencia, null);


            nome = (TextView) convertView.findViewById(R.id.h_nome);
            mensagem = (TextView) convertView.findViewById(R.id.h_mensagem);

        }

    }

}
