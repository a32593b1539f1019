/*
 * Binds a list of Falecimento to rows inflated from list_row_falecimento and hands taps on to the
 * context. The list is kept as given, not copied, so its owner can change it and then notify the
 * adapter. The context is held weakly and read again for each new holder, and each holder casts it
 * to MyMediatorInterface only when a row is tapped. Images come through the application's shared
 * ImageLoader.
 */
package dravadex.infofunerais.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dravadex.infofunerais.R;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Falecimento;
import dravadex.infofunerais.util.MyMediatorInterface;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Grid of death notices: photo, name, date of death, short address and funeral home. A tap is
 * passed to the MyMediatorInterface given as context, by adapter position.
 */
public class CustomListAdapter extends RecyclerView.Adapter<CustomListAdapter.MyViewHolder> {
    private Activity activity;
    /**
     * Read directly by getItemCount and onBindViewHolder, so positions always refer to the owner's
     * current list.
     */
    private List<Falecimento> falecimentoItems;

    // All rows share the application's image loader and its cache.
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Does not keep the context from being collected; onCreateViewHolder reads it again for each
     * holder it builds.
     */
    WeakReference<Context> mContextWeakReference;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public NetworkImageView thumbNail;
        public TextView nome;
        public TextView dataobito;
        public TextView enderecocurto;
        public TextView nomefuneraria;

        /**
         * The context must implement MyMediatorInterface. The cast happens only when a row is
         * tapped, so a context of the wrong type fails then, with a ClassCastException.
         */
        public MyViewHolder(View view, final Context context) {
            super(view);

            thumbNail = (NetworkImageView) view.findViewById(R.id.thumbnail);
            nome = (TextView) view.findViewById(R.id.nome);
            dataobito = (TextView) view.findViewById(R.id.dataobito);
            enderecocurto = (TextView) view.findViewById(R.id.enderecocurto);
            nomefuneraria = (TextView) view.findViewById(R.id.nomefuneraria);

            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                // getAdapterPosition is read when the tap happens, so it is the row's current
                // position even if items moved after binding; "lista_falecimentos" tells the
                // mediator which list it came from.
                @Override
                public void onClick(View view) {
                    ((MyMediatorInterface) context).userItemClick(getAdapterPosition(), "lista_falecimentos");
                }
            });
        }
    }

    public CustomListAdapter(Activity activity, List<Falecimento> falecimentoItems, Context context) {
        this.activity = activity;
        this.falecimentoItems = falecimentoItems;
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false takes the parent's layout params without attaching, since
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_falecimento, parent, false);

        final Context context = mContextWeakReference.get();
        // A holder is only built while the context is still reachable; otherwise null is returned.
        if (context != null) {
            return new MyViewHolder(itemView, context);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Falecimento m = falecimentoItems.get(position);

        // A url already in the shared cache shows without a new request, so rows scrolled back
        // into view reuse the bitmap.
        holder.thumbNail.setImageUrl(m.getImagem(), imageLoader);
        holder.nome.setText(m.getNome());
        holder.dataobito.setText(m.getDataobito());
        holder.enderecocurto.setText(m.getEnderecocurto());
        holder.nomefuneraria.setText(m.getNomeFuneraria());
    }

    @Override
    public int getItemCount() {
        return falecimentoItems.size();
    }
}
