package dravadex.infofunerais.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import dravadex.infofunerais.activity.FalecimentosActivity;

/**
 * Name box of FalecimentosActivity: on each change, asks the server for matching names, which
 * refill listaNomesFalecimentos when they arrive.
 */
public class CustomAutoCompleteTextChangedListenerNomeFalecimento implements TextWatcher {

    FalecimentosActivity activity;

    public CustomAutoCompleteTextChangedListenerNomeFalecimento(FalecimentosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // A picked suggestion written into the box keeps the adapter the user tapped in.
        if (activity.autoCompleteNomeFalecimento.isPerformingCompletion()) return;
        activity.getFalecimentosNames(userInput.toString());

        // A filtered ArrayAdapter keeps a copy of its list, so a new one over
        // listaNomesFalecimentos is set each time: the box then shows the names of the latest
        // answer received so far.
        activity.array_adapter_search_nome = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, activity.listaNomesFalecimentos);
        activity.autoCompleteNomeFalecimento.setAdapter(activity.array_adapter_search_nome);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
