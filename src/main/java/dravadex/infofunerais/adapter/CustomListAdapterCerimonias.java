/*
 * Shows a list of Cerimonia records, one row per ceremony, and hides each text field whose value
 * is empty or the placeholder "0". Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder from the item at that position. The holder wires a share button that passes the
 * row's adapter position and the action "partilhacerimoniafacebook" to
 * DetailFalecimentoActivity.userItemClick. The context comes from a weak reference, so once it has
 * been collected no holder is made and binding does nothing.
 */
package dravadex.infofunerais.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import dravadex.infofunerais.R;
import dravadex.infofunerais.activity.DetailFalecimentoActivity;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Cerimonia;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomListAdapterCerimonias extends RecyclerView.Adapter<CustomListAdapterCerimonias.MyViewHolder> {

    // Fetched from the AppController singleton when the adapter is built. Each holder fetches it
    // again if it is null at that point.
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    // Held weakly. Both onCreateViewHolder and onBindViewHolder check it before touching the row.
    WeakReference<Context> mContextWeakReference;
    private Activity activity;
    // Read by position in onBindViewHolder, and its size is the item count.
    private List<Cerimonia> cerimoniaItems;


    // constructor: get items and bind to new data model
    public CustomListAdapterCerimonias(Activity activity, List<Cerimonia> cerimoniaItems, Context c) {
        this.activity = activity;
        this.cerimoniaItems = cerimoniaItems;
        mContextWeakReference = new WeakReference<>(c);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_cerimonia, parent, false);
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
            Cerimonia m = cerimoniaItems.get(position);

            // Each field follows the same rule: the text is set, then the view is shown only if
            // the value is neither empty nor "0". For example, a local of "0" leaves the row
            // without a location line.
            holder.titulo.setText(m.getTitulo());
            if(!m.getTitulo().isEmpty() && !m.getTitulo().equals("0")) {
                holder.titulo.setVisibility(View.VISIBLE);
            } else {
                holder.titulo.setVisibility(View.GONE);
            }
            holder.local.setText(String.valueOf(m.getLocal()));
            if(!m.getLocal().isEmpty() && !m.getLocal().equals("0")) {
                holder.local.setVisibility(View.VISIBLE);
            } else {
                holder.local.setVisibility(View.GONE);
            }
            holder.paroquia.setText(String.valueOf(m.getParoquia()));
            if(!m.getParoquia().isEmpty() && !m.getParoquia().equals("0")) {
                holder.paroquia.setVisibility(View.VISIBLE);
            } else {
                holder.paroquia.setVisibility(View.GONE);
            }
            holder.localidade.setText(String.valueOf(m.getLocalidade()));
            if(!m.getLocalidade().isEmpty() && !m.getLocalidade().equals("0")) {
                holder.localidade.setVisibility(View.VISIBLE);
            } else {
                holder.localidade.setVisibility(View.GONE);
            }

            // With an address present, the text is shown in bold followed by " / " and the
            // address. For example, texto "Missa" and endereco "Igreja" give "<b>Missa</b> /
            // Igreja", rendered as HTML. Otherwise only the plain text is set.
            if(!m.getEndereco().isEmpty() && !m.getEndereco().equals("0")) {
                holder.texto.setText(Html.fromHtml("<b>" + m.getTexto() + "</b> / " + m.getEndereco()));
            } else {
                holder.texto.setText(String.valueOf(m.getTexto()));
            }

            // Visibility depends on texto alone, so a row with an address but no text hides both.
            if(!m.getTexto().isEmpty() && !m.getTexto().equals("0")) {
                holder.texto.setVisibility(View.VISIBLE);
            } else {
                holder.texto.setVisibility(View.GONE);
            }


            holder.periocidade.setText(String.valueOf(m.getPeriocidade()));
            if(!m.getPeriocidade().isEmpty() && !m.getPeriocidade().equals("0")) {
                holder.periocidade.setVisibility(View.VISIBLE);
            } else {
                holder.periocidade.setVisibility(View.GONE);
            }

            // When a start hour exists, the line joins the date, a comma, the label_as string, the
            // hour and the label_horas string. Otherwise it shows just the date.
            if(!m.getHorainicio().isEmpty()) {
                holder.datainicio.setText(String.valueOf(m.getDatainicio() + ", " + c.getResources().getString(R.string.label_as) + " " + m.getHorainicio() + " " +  c.getResources().getString(R.string.label_horas)));
            } else {
                holder.datainicio.setText(String.valueOf(m.getDatainicio()));
            }
            // Hidden on the date alone, even when a start hour was set.
            if(!m.getDatainicio().isEmpty() && !m.getDatainicio().equals("0")) {
                holder.datainicio.setVisibility(View.VISIBLE);
            } else {
                holder.datainicio.setVisibility(View.GONE);
            }

            holder.horafim.setText(String.valueOf(m.getHorafim()));
            if(!m.getHorafim().isEmpty() && !m.getHorafim().equals("0")) {
                holder.horafim.setVisibility(View.VISIBLE);
            } else {
                holder.horafim.setVisibility(View.GONE);
            }


            // Clears the button's text transformation, such as all caps, so its label shows
            // exactly as written in the resources.
            holder.partilhafacebook.setTransformationMethod(null);
        }

    }

    @Override
    public int getItemCount() {
        return cerimoniaItems.size();
    }

    // Looks up the ceremony text views and the share button in list_row_cerimonia, and attaches
    // the row and button click handlers.
    public class MyViewHolder extends RecyclerView.ViewHolder {
        // constructor: get view items from corresponding layout

        private LayoutInflater inflater;
        public TextView titulo, local, localidade, paroquia, texto, periocidade, datainicio, horainicio, horafim, endereco;
        public Button partilhafacebook;



        public MyViewHolder(View convertView, final Context context) {
            super(convertView);

            // The inflater is used only when no view is passed in. The row from onCreateViewHolder
            // is already inflated.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_row_cerimonia, null);

            // Covers the case where the adapter-level loader was null when the adapter was built.
            if (imageLoader == null) {
                imageLoader = AppController.getInstance().getImageLoader();
            }


            titulo = (TextView) convertView.findViewById(R.id.c_titulo);
            local = (TextView) convertView.findViewById(R.id.c_local);
            paroquia = (TextView) convertView.findViewById(R.id.c_paroquia);
            localidade = (TextView) convertView.findViewById(R.id.c_localidade);
            texto = (TextView) convertView.findViewById(R.id.c_texto);
            periocidade = (TextView) convertView.findViewById(R.id.c_periocidade);
            datainicio = (TextView) convertView.findViewById(R.id.c_datainicio);
            horainicio = (TextView) convertView.findViewById(R.id.c_horainicio);
            horafim = (TextView) convertView.findViewById(R.id.c_horafim);
            endereco = (TextView) convertView.findViewById(R.id.c_endereco);

            // Tapping the row only logs its adapter position under the tag "xclick".
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("xclick", "pos: " + getAdapterPosition());
                }
            });



            // The share button hands the click to the hosting activity. The context must be a
            // DetailFalecimentoActivity, or the cast throws ClassCastException.
            partilhafacebook = (Button)convertView.findViewById(R.id.c_partilha_cerimonia);
            // getAdapterPosition is read at click time, so it reflects the row's current position
            // even after items have moved.
            partilhafacebook.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ((DetailFalecimentoActivity) context).userItemClick(getAdapterPosition(), "partilhacerimoniafacebook");
                }

            });


        }

    }

}
