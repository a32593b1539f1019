package dravadex.infofunerais.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import dravadex.infofunerais.activity.AlertasFunerariasActivity;

/**
 * Name box of AlertasFunerariasActivity: on each change, asks the server for matching names, which
 * refill listaFunerarias when they arrive.
 */
public class CustomAutoCompleteTextChangedListenerAlertasFunerariasNomeFuneraria implements TextWatcher {

    AlertasFunerariasActivity activity;

    public CustomAutoCompleteTextChangedListenerAlertasFunerariasNomeFuneraria(AlertasFunerariasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // A picked suggestion written into the box keeps the adapter the user tapped in.
        if (activity.autoCompleteNomeFuneraria.isPerformingCompletion()) return;
        activity.getFunerariasNames(userInput.toString());

        // A filtered ArrayAdapter keeps a copy of its list, so a new one over listaFunerarias is
        // set each time: the box then shows the names of the latest answer received so far.
        activity.array_adapter_search_nome = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, activity.listaFunerarias);
        activity.autoCompleteNomeFuneraria.setAdapter(activity.array_adapter_search_nome);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
