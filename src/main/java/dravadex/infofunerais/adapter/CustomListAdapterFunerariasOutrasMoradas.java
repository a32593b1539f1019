/*
 * Lists other addresses of a funeral home as rows with a name, an address and a directions button.
 * A tap on that button calls userItemClickObterDireccoes on DetailFunerariaActivity with the
 * position read at tap time, so the constructor's context must be that activity. Binding shows the
 * button only for a row whose latitude and longitude both differ from "0". The context is held
 * weakly, and binding skips the row once it has been collected.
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
import dravadex.infofunerais.activity.DetailFunerariaActivity;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Funeraria;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomListAdapterFunerariasOutrasMoradas extends RecyclerView.Adapter<CustomListAdapterFunerariasOutrasMoradas.MyViewHolder> {
    private Activity activity;
    List<Funeraria> funerariaItems;
    public List<Funeraria> arrayList;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LayoutInflater inflater;

        public NetworkImageView thumbNail;
        public TextView nome;
        public TextView freguesia;
        public TextView concelho;
        public TextView distrito;
        public TextView endereco;
        public TextView distancia;

        public Button buttonObterDirecoes;

        /**
         * Only nome, endereco and the directions button are looked up. The button's listener is
         * attached once and reads the position on each tap, giving RecyclerView.NO_POSITION (-1)
         * while an update is pending.
         */
        public MyViewHolder(View view, final Context context) {
            super(view);
            if(inflater==null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(view==null)
                view = inflater.inflate(R.layout.list_row_funeraria_outras_moradas, null);

            nome = (TextView) view.findViewById(R.id.nome);
            endereco = (TextView) view.findViewById(R.id.endereco);

            buttonObterDirecoes = (Button) view.findViewById(R.id.buttonObterDirecoes);

            view.setClickable(true);

            buttonObterDirecoes.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((DetailFunerariaActivity)context).userItemClickObterDireccoes(getAdapterPosition());
                        }
                    }
            );


        }
    }

    WeakReference<Context> mContextWeakReference;

    /**
     * The context is stored weakly and later cast to DetailFunerariaActivity by the button
     * listener.
     */
    public CustomListAdapterFunerariasOutrasMoradas(Activity activity, List<Funeraria> funerariaItems,Context context) {

        this.activity = activity;
        this.funerariaItems = funerariaItems;

        mContextWeakReference = new WeakReference<>(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_funeraria_outras_moradas, parent, false);

        final Context context = mContextWeakReference.get();
        if (context != null) {
            return new MyViewHolder(itemView,context);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Context context = mContextWeakReference.get();
        // Example: latitude "38.7" with longitude "0" hides the button, since both must differ
        // from "0". The coordinates are compared as strings and must not be null, and both
        // branches set visibility because holders are reused.
        if (context != null) {
            // getting funeraria data for the row
            Funeraria m = funerariaItems.get(position);

            // name
            holder.nome.setText(m.getNome());

            // Endereço
            holder.endereco.setText(m.getEndereco());

            //Funeraria tem localizacao
            if ((!m.getLatitude().equals("0")) && (!m.getLongitude().equals("0"))) {
                holder.buttonObterDirecoes.setVisibility(View.VISIBLE);
            } else {
                holder.buttonObterDirecoes.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor.
        return funerariaItems.size();
    }


}
