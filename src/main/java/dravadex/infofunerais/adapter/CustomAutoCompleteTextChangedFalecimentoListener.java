package dravadex.infofunerais.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import dravadex.infofunerais.activity.FalecimentosActivity;

/**
 * Locality box of FalecimentosActivity: on each change, the matching localities from the local
 * database become the box's suggestions.
 */
public class CustomAutoCompleteTextChangedFalecimentoListener implements TextWatcher {

    FalecimentosActivity activity;

    public CustomAutoCompleteTextChangedFalecimentoListener(FalecimentosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // item[0] is what the activity's click handler reads, so it is refreshed on every change
        activity.item = activity.getItemsFromDb(userInput.toString());

        activity.array_adapter_search_freguesia.notifyDataSetChanged();
        activity.array_adapter_search_freguesia = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, activity.item);
        activity.autoCompleteFreguesia.setAdapter(activity.array_adapter_search_freguesia);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
