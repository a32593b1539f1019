/*
 * Binds a list of Funeraria records to rows. Each row shows a name and a switch that turns alerts
 * for that funeraria on or off. On each bind, the switch's starting state is read from
 * FreguesiaDataSource using the record's coduser. Toggling the switch adds or deletes that
 * notification record and shows a toast. The shared should_run flag is cleared while the stored
 * state is applied, so callbacks fired by that setChecked do not write to the database.
 */
package dravadex.infofunerais.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import dravadex.infofunerais.R;
import dravadex.infofunerais.model.Funeraria;
import dravadex.infofunerais.util.FreguesiaDataSource;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomListAdapterAlertasFunerarias extends RecyclerView.Adapter<CustomListAdapterAlertasFunerarias.MyViewHolder> {

    // Holds the context weakly. Once it has been collected, onCreateViewHolder returns null and
    // onBindViewHolder leaves the row untouched.
    WeakReference<Context> mContextWeakReference;
    // A new data source is assigned here for every lookup and every toggle, and each use opens and
    // closes it around a single call.
    public FreguesiaDataSource datasource;
    List<Funeraria> funerariaItems;
    private Activity activity;
    // Assigned only in the holder constructor, so the toasts use the context passed to the most
    // recently created holder.
    private Context contextapp;
    // Shared by all rows. It is false only while onBindViewHolder applies the stored switch state.
    public boolean should_run;

    public CustomListAdapterAlertasFunerarias(Activity activity, List<Funeraria> funerariaItems, Context c) {
        this.activity = activity;
        this.funerariaItems = funerariaItems;
        mContextWeakReference = new WeakReference<>(c);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_alertas_funeraria, parent, false);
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
            Funeraria m = funerariaItems.get(position);
            String codigofuneraria = m.getCoduser();

            //SET SWITCH ON OR OFF BASED ON DB
            datasource = new FreguesiaDataSource(c);
            datasource.open();
            // A recycled holder still carries the listener from its previous binding, so the
            // setChecked below would trigger it. With should_run false, that listener skips the
            // database write and the toast.
            should_run = false;

            // True means a notification record exists for this coduser, so the switch starts on.
            if(true == datasource.getNotificacaoFunerariaEstado(codigofuneraria)) {
                holder.activeOnOffButton.setChecked(true);
            } else {
                holder.activeOnOffButton.setChecked(false);
            }
            datasource.close();
            should_run = true;
            // Captured as a final local so the listener keeps this row's id even after the holder
            // is rebound to another position.
            final String idClickedFuneraria = funerariaItems.get(position).getCoduser();
            // Replaces the previous listener on this switch. It is installed after the state is
            // applied, so only later user toggles reach it with should_run true.
            holder.activeOnOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(true == should_run) {
                        //toggle on
                        if(isChecked == true) {
                            datasource = new FreguesiaDataSource(c);
                            datasource.open();
                            // Switch turned on: stores a notification record for this funeraria.
                            datasource.adicionaNotificacaoFuneraria(idClickedFuneraria);
                            datasource.close();
                            Toast.makeText(contextapp, contextapp.getResources().getString(R.string.label_message_alerta_ligado), Toast.LENGTH_LONG).show();
                        }
                        //toggle off
                        else {
                            datasource = new FreguesiaDataSource(c);
                            datasource.open();
                            // Switch turned off: removes the notification record for this
                            // funeraria.
                            datasource.deleteNotificacaoFuneraria(idClickedFuneraria);
                            datasource.close();
                            Toast.makeText(contextapp, contextapp.getResources().getString(R.string.label_message_alerta_desligado), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            holder.nome.setText(m.getNome());
        }

    }

    @Override
    public int getItemCount() {
        return funerariaItems.size();
    }


    // Looks up the name label and the alert switch in the inflated row, and records the holder's
    // context for the toasts.
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LayoutInflater inflater;
        public TextView nome, endereco, freguesia;
        public Switch activeOnOffButton;

        public MyViewHolder(View convertView, Context c) {
            super(convertView);

            // The inflater is used only when no view is passed in. The row from onCreateViewHolder
            // is already inflated.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_row_alertas_funeraria, null);

            contextapp = c;
            activeOnOffButton = (Switch)convertView.findViewById(R.id.active_on_off);
            nome = (TextView) convertView.findViewById(R.id.nome);
        }
    }
}
