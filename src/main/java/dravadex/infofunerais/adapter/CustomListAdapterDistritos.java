/*
 * Lists distritos. Each row shows the distrito name with a switch that turns alerts for it on or
 * off. Tapping the row opens AlertasConcelhosActivity for that distrito. onBindViewHolder reads
 * the stored state for the row's iddistrito from FreguesiaDataSource, applies it to the switch
 * with should_run cleared, then installs the click and toggle listeners. A toggle adds or deletes
 * the distrito notification record and shows a toast through contextapp.
 */
package dravadex.infofunerais.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import dravadex.infofunerais.R;
import dravadex.infofunerais.activity.AlertasConcelhosActivity;
import dravadex.infofunerais.model.Freguesia;
import dravadex.infofunerais.util.FreguesiaDataSource;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomListAdapterDistritos extends RecyclerView.Adapter<CustomListAdapterDistritos.MyViewHolder> {

    // Held weakly. Once the context has been collected, onCreateViewHolder returns null and
    // binding is skipped.
    WeakReference<Context> mContextWeakReference;
    // A new data source is assigned here for every bind and every toggle, and each use opens and
    // closes it around one call.
    public FreguesiaDataSource datasource;
    private Activity activity;
    private List<Freguesia> freguesiasItems;
    private String tipo_lista;
    // Set from the constructor argument and then to each new holder's context. The toggle listener
    // builds its data source and its toasts from it.
    private Context contextapp;
    // Shared by all rows. It is false only while the stored switch state is being applied.
    public boolean should_run;

    public CustomListAdapterDistritos(Activity activity, List<Freguesia> freguesiasItems, Context c, String tipo_lista) {
        this.activity = activity;
        this.freguesiasItems = freguesiasItems;
        this.tipo_lista = tipo_lista;
        mContextWeakReference = new WeakReference<>(c);
        contextapp = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_distrito, parent, false);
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

            Freguesia m = freguesiasItems.get(position);
            String codigodistrito = m.getIddistrito();

            //SET SWITCH ON OR OFF BASED ON DB
            datasource = new FreguesiaDataSource(c);
            datasource.open();
            // A recycled holder still has the previous binding's listener, which setChecked would
            // trigger. With should_run false, that listener writes nothing.
            should_run = false;

            // True means a notification record exists for this iddistrito, so the switch starts
            // on.
            if(true == datasource.getNotificacaoDistritoEstado(codigodistrito)) {
                holder.activeOnOffButton.setChecked(true);
            } else {
                holder.activeOnOffButton.setChecked(false);
            }
            datasource.close();
            should_run = true;
            // Captured as a final local so both listeners keep this row's id after the holder is
            // rebound.
            final String idClickedDistrito = freguesiasItems.get(position).getIddistrito();

            // Tapping the row opens the concelho alert screen and passes this distrito's id under
            // the extra key "iddistrito".
            holder.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Context context = v.getContext();

                    Intent intent = new Intent(context, AlertasConcelhosActivity.class);
                    intent.putExtra("iddistrito", idClickedDistrito);
                    context.startActivity(intent);
                }
            });


            // Installed after the state is applied, so only later user toggles reach it with
            // should_run true.
            holder.activeOnOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(true == should_run) {
                        //toggle on
                        if(isChecked == true) {
                            datasource = new FreguesiaDataSource(contextapp);
                            datasource.open();
                            // Switch turned on: stores a notification record for this distrito.
                            datasource.adicionaNotificacaoDistrito(idClickedDistrito);
                            datasource.close();
                            Toast.makeText(contextapp, contextapp.getResources().getString(R.string.label_message_alerta_ligado), Toast.LENGTH_LONG).show();
                        }
                        //toggle off
                        else {
                            datasource = new FreguesiaDataSource(contextapp);
                            datasource.open();
                            // Switch turned off: removes the notification record for this
                            // distrito.
                            datasource.deleteNotificacaoDistritos(idClickedDistrito);
                            datasource.close();
                            Toast.makeText(contextapp, contextapp.getResources().getString(R.string.label_message_alerta_desligado), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            holder.nome.setText(m.getDistrito());
        }
    }

    @Override
    public int getItemCount() {
        return freguesiasItems.size();
    }


    // Holds the row view for the click listener, the name label, the alert switch and the
    // container whose animation can be cleared.
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LayoutInflater inflater;
        public TextView nome, endereco;
        public final View mView;
        private RelativeLayout container;
        public Switch activeOnOffButton;

        public MyViewHolder(View convertView, Context c) {
            super(convertView);

            // The inflater is used only when no view is passed in. The row from onCreateViewHolder
            // is already inflated.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_row_distrito, null);


            contextapp = c;
            mView = convertView;
            // Looked up through itemView, which is the same view as convertView whenever a view is
            // passed in.
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            nome = (TextView) convertView.findViewById(R.id.nome);
            activeOnOffButton = (Switch)convertView.findViewById(R.id.active_on_off);
            convertView.setClickable(true);


        }

        /**
         * Stops any animation currently running on the row container.
         */
        public void clearAnimation() {
            container.clearAnimation();
        }
    }
}
