package dravadex.infofunerais.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import dravadex.infofunerais.adapter.CustomListAdapterConcelhos;

/**
 * Alerts by locality, second level: the concelhos of the district whose id comes in the extra
 * "iddistrito", each with its alert switch; a tap opens its freguesias (AlertasFreguesiasActivity).
 * The screen itself is the districts' one (OFFAlertasActivity) with these rows.
 */
public class AlertasConcelhosActivity extends OFFAlertasActivity {

    public String iddistrito;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            iddistrito = extras.getString("iddistrito");
        }

        getItemsFromDb(iddistrito);

        return new CustomListAdapterConcelhos(AlertasConcelhosActivity.this, freguesiasList, this, "lista_inactivos");
    }

    public void getItemsFromDb(String searchTerm) {

        freguesiasList.clear();

        datasource.open();
        freguesiasList.addAll(datasource.getConcelhosById(searchTerm));
    }
}
