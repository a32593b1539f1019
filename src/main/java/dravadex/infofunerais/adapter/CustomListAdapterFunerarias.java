/*
 * Binds Funeraria records to list rows that show a network thumbnail, name, address, distance, and
 * buttons for directions and for calling. Each holder wires its row tap and both buttons to
 * methods on FunerariasActivity, passing the adapter position read at tap time. The context given
 * to the constructor must therefore be that activity, or the cast in the listeners fails. Binding
 * decides per row whether the directions button shows, from the distance string, and whether the
 * call button shows, from the phone field. The context is held weakly, and binding skips the row
 * once it has been collected.
 */
package dravadex.infofunerais.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dravadex.infofunerais.R;
import dravadex.infofunerais.activity.FunerariasActivity;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Funeraria;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomListAdapterFunerarias extends RecyclerView.Adapter<CustomListAdapterFunerarias.MyViewHolder>{
    private Activity activity;
    List<Funeraria> funerariaItems;
    public List<Funeraria> arrayList;

    /**
     * Shared Volley loader taken from the AppController singleton when the adapter is built; the
     * holder fetches it again if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LayoutInflater inflater;

        public  NetworkImageView thumbNail;
        public  TextView nome;
        public  TextView freguesia;
        public  TextView concelho;
        public  TextView distrito;
        public  TextView endereco;
        public  TextView distancia;
        public  Button buttonObterDirecoes;
        public  Button buttonLigar;

        /**
         * Listeners are attached once per holder and look up the position only when tapped, so a
         * reused holder reports the row it shows at that moment; getAdapterPosition gives
         * RecyclerView.NO_POSITION (-1) while an update is still pending layout.
         */
        public MyViewHolder(View view,final Context context) {
            super(view);
            if(inflater==null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(view==null)
                view = inflater.inflate(R.layout.list_row_funeraria, null);

            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();

            thumbNail = (NetworkImageView) view.findViewById(R.id.thumbnail);
            nome = (TextView) view.findViewById(R.id.nome);
            endereco = (TextView) view.findViewById(R.id.f_endereco);
            distancia = (TextView) view.findViewById(R.id.f_distancia);
            buttonObterDirecoes = (Button) view.findViewById(R.id.buttonObterDirecoes);
            buttonLigar = (Button) view.findViewById(R.id.buttonLigar);

            view.setClickable(true);

            // A row tap sends the fixed list tag "lista_activos" along with the position, so the
            // activity receives that tag for every row in this list.
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((FunerariasActivity)context).userItemClick(getAdapterPosition(), "lista_activos");
                        }
                    }
            );

            buttonObterDirecoes.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FunerariasActivity)context).userItemClickObterDireccoes(getAdapterPosition());
                        }
                    }
            );
            buttonLigar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FunerariasActivity)context).userItemClickLigar(getAdapterPosition());
                        }
                    }
            );


        }
    }

    /**
     * Held weakly so the adapter does not keep the context alive; creation and binding act only
     * while it is still there.
     */
    WeakReference<Context> mContextWeakReference;

    /**
     * The context is stored weakly and later cast to FunerariasActivity by the listeners; activity
     * supplies the inflater service in the holder.
     */
    public CustomListAdapterFunerarias(Activity activity, List<Funeraria> funerariaItems,Context context) {

        this.activity = activity;
        this.funerariaItems = funerariaItems;

        mContextWeakReference = new WeakReference<>(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_funeraria, parent, false);

        final Context context = mContextWeakReference.get();
        if (context != null) {
            return new MyViewHolder(itemView,context);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Context context = mContextWeakReference.get();
        // Every text and visibility is set in both branches, because holders are reused and would
        // otherwise keep the previous row's state.
        if (context != null) {
            // getting funeraria data for the row
            Funeraria m = funerariaItems.get(position);

            // thumbnail image
            holder.thumbNail.setImageUrl(m.getImagem(), imageLoader);

            // name
            holder.nome.setText(m.getNome());

            // The distance is compared as a string. "0" means no distance is known, so directions
            // are hidden and the text reads the distance label plus the no-distance message; "2.5"
            // shows directions and gives the label, ": 2.5 " and the kms label. getDistance must
            // not be null.
            if (m.getDistance().equals("0")) {
                holder.buttonObterDirecoes.setVisibility(View.GONE);
                holder.distancia.setText(context.getResources().getString(R.string.label_distancia) + ": " + context.getResources().getString(R.string.label_no_distance_info));
            } else {
                holder.buttonObterDirecoes.setVisibility(View.VISIBLE);
                holder.distancia.setText(context.getResources().getString(R.string.label_distancia) + ": " + m.getDistance() + " " + context.getResources().getString(R.string.label_kms));
            }
            // An empty phone string hides the call button; getTelefoneapp must not be null.
            if (!m.getTelefoneapp().isEmpty()) {
                holder.buttonLigar.setVisibility(View.VISIBLE);
            } else {
                holder.buttonLigar.setVisibility(View.GONE);
            }

            // String.valueOf shows a null address as the text "null" instead of throwing.
            holder.endereco.setText(String.valueOf(m.getEndereco()));
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor.
        return funerariaItems.size();
    }
}
