/*
 * Shows one row per Freguesia with its name and a switch that turns notifications for that
 * freguesia on or off. On bind, the adapter opens a FreguesiaDataSource, reads the stored state
 * for the row's id, sets the switch and closes the source. It then attaches a listener that adds
 * or deletes the notification record and shows a toast when the user flips the switch. The
 * adapter-wide flag should_run stops the listener from writing while binding sets the switch, and
 * every row shares the datasource and contextapp fields. The context is held weakly, and binding
 * skips the row once it has been collected.
 */
package dravadex.infofunerais.adapter;

import android.app.Activity;
import android.content.Context;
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
import dravadex.infofunerais.model.Freguesia;
import dravadex.infofunerais.util.FreguesiaDataSource;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomListAdapterFreguesias extends RecyclerView.Adapter<CustomListAdapterFreguesias.MyViewHolder> {

    private String tipo_lista;
    private Activity activity;
    private List<Freguesia> freguesiasItems;

    /**
     * Context the switch listeners use for the data source and the toasts. The constructor sets it
     * and each new holder sets it again, so it holds the context handed to the most recently
     * created holder.
     */
    private Context contextapp;
    /**
     * Replaced by a new FreguesiaDataSource on every bind and every toggle, each opened and closed
     * within that step; the field keeps only the latest one.
     */
    public FreguesiaDataSource datasource;
    /**
     * Shared by all rows: while it is false, any switch listener returns without touching the data
     * source.
     */
    public boolean should_run;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private LayoutInflater inflater;
        private RelativeLayout container;

        public TextView nome;
        public TextView endereco;
        public Switch activeOnOffButton;

        public MyViewHolder(View view,final Context context) {
            super(view);
            if(inflater==null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(view==null)
                view = inflater.inflate(R.layout.list_row_freguesia, null);

            // Overwrites the adapter's contextapp with this holder's context, which toggles on any
            // row will later use.
            contextapp = context;

            mView = view;

            container = (RelativeLayout) itemView.findViewById(R.id.container);
            nome = (TextView) view.findViewById(R.id.nome);
            activeOnOffButton = (Switch) view.findViewById(R.id.active_on_off);
        }

        public void clearAnimation()
        {
            container.clearAnimation();
        }
    }


    /**
     * Held weakly so the adapter does not keep the context alive; creation and binding read it
     * first and do their work only while it is still there.
     */
    WeakReference<Context> mContextWeakReference;

    public CustomListAdapterFreguesias(Activity activity, List<Freguesia> freguesiasItems, Context context,String tipo_lista) {

        this.activity = activity;
        this.freguesiasItems = freguesiasItems;
        this.tipo_lista = tipo_lista;
        mContextWeakReference = new WeakReference<>(context);

        contextapp = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_freguesia, parent, false);

        final Context context = mContextWeakReference.get();
        if (context != null) {
            return new MyViewHolder(itemView,context);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Context context = mContextWeakReference.get();
        if (context != null) {

            Freguesia m = freguesiasItems.get(position);

            String codigofreguesia = m.getIdfreguesia();

            // Do notification
            datasource = new FreguesiaDataSource(context);
            // The source is opened just for this lookup and closed right after, before the
            // listener is attached.
            datasource.open();

            // Suppress the change listener while the stored state is applied
            should_run = false;

            // setChecked below fires whatever listener a reused holder still carries from its
            // previous row; with should_run false that listener skips, so the earlier row's record
            // is neither added nor deleted. The result is unboxed, so it must not be null.
            Boolean isOn = datasource.getNotificacaoFreguesiasEstado(codigofreguesia);
            if (isOn) {
                holder.activeOnOffButton.setChecked(true);

            } else {
                holder.activeOnOffButton.setChecked(false);
            }

            datasource.close();

            // Raised again before the new listener is attached, so from here on only taps by the
            // user reach the data source.
            should_run = true;

            // Same id as codigofreguesia, captured as final for the listener; the listener is
            // replaced on every bind, so a holder acts only for the row it currently shows.
            final String idClickedFreguesia = freguesiasItems.get(position).getIdfreguesia();

            holder.activeOnOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Example: the user switches on the row whose id is X, isChecked is true, a
                    // record for X is added and the "on" toast shows; switching it off deletes the
                    // record for X and shows the "off" toast.
                    if (true == should_run) {
                        if (isChecked) {
                            // Uses contextapp rather than the weak reference, so the context from
                            // the last created holder opens the source and shows the toast.
                            datasource = new FreguesiaDataSource(contextapp);
                            datasource.open();
                            datasource.adicionaNotificacaoFreguesia(idClickedFreguesia);
                            datasource.close();
                            Toast.makeText(contextapp, contextapp.getResources().getString(R.string.label_message_alerta_ligado), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // The toggle is disabled
                            datasource = new FreguesiaDataSource(contextapp);
                            datasource.open();
                            datasource.deleteNotificacaoFreguesias(idClickedFreguesia);
                            datasource.close();
                            Toast.makeText(contextapp, contextapp.getResources().getString(R.string.label_message_alerta_desligado), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                }
            });

            // Set on every bind, because the holder may last have shown another freguesia.
            holder.nome.setText(m.getFreguesia());
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor and is read each time the view
        // asks.
        return freguesiasItems.size();
    }
}
