/*
 * Drives FalecimentosActivity against the stub server. The grid loads ten notices per page,
 * scrolling to the end appends the next page, and the refresh menu item reloads page 1 and
 * restarts paging. Tapping a suggestion in the locality box or the name box narrows the grid and
 * clears the other box, while the search button combines both boxes after cleaning the typed
 * terms. gridNames reads names by binding fresh view holders from the adapter, and settle gives
 * late answers time to arrive when a test checks that nothing changes the grid.
 */
package dravadex.infofunerais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import dravadex.infofunerais.activity.DetailFalecimentoActivity;
import dravadex.infofunerais.activity.FalecimentosActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** The death notices grid, its locality and name boxes, the search button and a tap on a notice. */
@RunWith(RobolectricTestRunner.class)
public class FalecimentosActivityTest {

    /**
     * The ten notices the server sends for page 1, in grid order. PAGE_2 holds the next ten.
     */
    private static final List<String> PAGE_1 = Arrays.asList("Natália Freitas Cunha", "Rui Miguel Batista",
            "Glória Soares Coelho", "Armando Duarte Matos", "Graça Tavares Machado", "Fernando Oliveira Rocha",
            "Conceição Ribeiro Nunes", "Luís Filipe Cardoso", "Ilda Pinto Moreira", "Domingos Alves Teixeira");
    private static final List<String> PAGE_2 = Arrays.asList("Albertina Rosa Mendes", "Lúcia Monteiro Correia",
            "Américo dos Santos Vieira", "Maria Helena Carvalho", "Francisco Jorge Lourenço", "Isabel Cristina Araújo",
            "Joaquim Fernandes Martins", "Rosa Maria Simões", "Manuel Joaquim Marques", "Fernanda Sousa Lopes");

    /**
     * Set by start, which each test calls itself, because the offline test must change
     * connectivity before the activity is built.
     */
    private FalecimentosActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() {
        Screen.startServer();
    }

    private void start() {
        activity = Robolectric.buildActivity(FalecimentosActivity.class).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** The names the grid's rows show, in order, once it holds that many rows and has laid them out. */
    private List<String> gridNames(int rows) {
        // The wait needs the exact item count and at least one laid-out child, so an answer of
        // another size, or one not yet laid out, does not pass.
        Screen.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == rows
                && grid.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            // Every row uses view type 0. A fresh holder is created and bound to position i, so
            // names are read even for positions the RecyclerView has not laid out.
            RecyclerView.ViewHolder row = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.nome)).getText().toString());
        }
        return names;
    }

    /** Types into a box, opens its drop-down and taps the suggestion at that position; returns its text. */
    private static String pick(AutoCompleteTextView box, String typed, int position) {
        // Setting the text starts the suggestion lookup. showDropDown then opens the popup, and
        // the shadow's latest popup is taken to be this box's.
        box.setText(typed);
        box.showDropDown();
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        // Suggestions fill in after setText, so this waits until the list has a child at the given
        // position.
        Screen.waitUntil(() -> dropDown.getListView().getChildCount() > position);
        String suggestion = ((TextView) dropDown.getListView().getChildAt(position)).getText().toString();
        // performItemClick returns true when the box's item click listener ran, and that listener
        // starts the filtered load.
        assertTrue(dropDown.performItemClick(position));
        return suggestion;
    }

    /** Lets the main looper run for a while, for answers that should not come. */
    private static void settle() {
        // Waits 600 ms of wall clock through Screen.waitUntil, whose condition turns true only
        // when the time is up.
        long end = System.currentTimeMillis() + 600;
        Screen.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private void search(String localidade, String nome) {
        // The text is set directly without picking a suggestion, and then the button reads both
        // boxes.
        activity.autoCompleteFreguesia.setText(localidade);
        activity.autoCompleteNomeFalecimento.setText(nome);
        activity.buttonSearchName.performClick();
    }

    @Test
    public void gridShowsPage1AppendsPage2OnScrollAndRefreshReloadsPage1() {
        start();
        assertEquals(PAGE_1, gridNames(10));
        assertTrue(Screen.shows(activity, "11-11-2026"));
        // Settling and then reading again shows that no later load replaces page 1 once it is
        // shown.
        settle();
        assertEquals(PAGE_1, gridNames(10));

        // Scrolling 10000 px past the end of ten rows loads page 2, which is appended after page 1
        // rather than replacing it.
        grid.scrollBy(0, 10000);
        List<String> both = new ArrayList<>(PAGE_1);
        both.addAll(PAGE_2);
        assertEquals(both, gridNames(20));

        // Refresh replaces the twenty rows with page 1 alone.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(PAGE_1, gridNames(10));
        // paging starts again from page 2 after the refresh
        grid.scrollBy(0, 10000);
        assertEquals(both, gridNames(20));
    }

    @Test
    public void pickingAFreguesiaShowsOnlyItsNotices() {
        start();
        // Waiting for page 1 first keeps the initial load from meeting the filtered count wait
        // below.
        gridNames(10);
        // The name is typed before the pick to show that a freguesia pick clears it.
        activity.autoCompleteNomeFalecimento.setText("Maria");
        // Suggestion 0 for "Alvalade" is the freguesia entry, shown with its concelho and
        // district.
        assertEquals("Alvalade - Lisboa - Lisboa", pick(activity.autoCompleteFreguesia, "Alvalade", 0));
        assertEquals(Arrays.asList("Graça Tavares Machado", "Francisco Jorge Lourenço", "Maria da Conceição Ferreira"),
                gridNames(3));
        assertEquals("", activity.autoCompleteNomeFalecimento.getText().toString());
    }

    @Test
    public void concelhoAndDistrictPicksFilterByTheirIdsWithoutPaging() {
        start();
        gridNames(10);
        // Suggestion 1 for "Lisboa" is the concelho entry, which has two parts instead of three.
        assertEquals("Lisboa - Lisboa", pick(activity.autoCompleteFreguesia, "Lisboa", 1));
        List<String> concelho = Arrays.asList("Glória Soares Coelho", "Armando Duarte Matos", "Graça Tavares Machado",
                "Américo dos Santos Vieira", "Maria Helena Carvalho", "Francisco Jorge Lourenço",
                "António Silva Pereira", "José Manuel Antunes", "Maria da Conceição Ferreira");
        assertEquals(concelho, gridNames(9));
        // a filtered grid is one answer: scrolling it loads no page
        grid.scrollBy(0, 10000);
        settle();
        assertEquals(concelho, gridNames(9));

        // The lower-case, unaccented "evora" still offers the district "Évora" as its first
        // suggestion.
        assertEquals("Évora", pick(activity.autoCompleteFreguesia, "evora", 0));
        assertEquals(Arrays.asList("Fernando Oliveira Rocha", "Conceição Ribeiro Nunes", "Isabel Cristina Araújo",
                "Joaquim Fernandes Martins"), gridNames(4));
    }

    @Test
    public void pickingANameSuggestedByTheServerShowsThatPersonsNotice() {
        start();
        gridNames(10);
        activity.autoCompleteFreguesia.setText("Belém");
        activity.autoCompleteNomeFalecimento.setText("R");
        // 23 is the size of the answer to "R". Waiting for it ensures that answer has landed
        // before "Ro" is typed.
        Screen.waitUntil(() -> activity.listaNomesFalecimentos.size() == 23);
        // "Ro" shows the answer to "R"; its third row is tapped after the answer to "Ro", whose
        // third name is another, has arrived
        activity.autoCompleteNomeFalecimento.setText("Ro");
        activity.autoCompleteNomeFalecimento.showDropDown();
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        // The drop-down already has more than two rows from the earlier answer, while
        // listaFunerarias... rather listaNomesFalecimentos, now holds the six names of the "Ro"
        // answer.
        Screen.waitUntil(() -> dropDown.getListView().getChildCount() > 2 && activity.listaNomesFalecimentos.size() == 6);
        assertEquals("Glória Soares Coelho", ((TextView) dropDown.getListView().getChildAt(2)).getText().toString());
        assertTrue(dropDown.performItemClick(2));
        // the accented, spaced name reaches the server as "gloria soares coelho"
        assertEquals(Arrays.asList("Glória Soares Coelho"), gridNames(1));
        // A name pick clears the locality box, just as a freguesia pick clears the name box.
        assertEquals("", activity.autoCompleteFreguesia.getText().toString());
    }

    @Test
    public void searchButtonFindsByLocalityAndATapOpensTheNoticeWithDottedCoordinates() {
        start();
        gridNames(10);
        // A search with "Al" and "Jo" is refused with the no-search-term toast.
        search("Al", "Jo");
        assertEquals(activity.getString(R.string.label_no_search_term), ShadowToast.getTextOfLatestToast());
        // The grid still holds page 1, so no request replaced it.
        assertEquals(PAGE_1, gridNames(10));

        // A full locality with an empty name is enough for the button to search.
        search("Alvalade", "");
        assertEquals(Arrays.asList("Graça Tavares Machado", "Francisco Jorge Lourenço", "Maria da Conceição Ferreira"),
                gridNames(3));
        // findViewHolderForAdapterPosition needs row 0 laid out, which the child check in
        // gridNames ensures.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, DetailFalecimentoActivity.class), detail.getComponent());
        assertEquals("121", detail.getStringExtra("codfalecimento"));
        assertEquals("Graça Tavares Machado", detail.getStringExtra("nome_falecimento"));
        assertEquals("Agência Funerária Santos", detail.getStringExtra("nome_funeraria_geral"));
        // the server sent "38,7200" / "-9,1700" and "38,7604" / "-9,1603"
        assertEquals("38.7200", detail.getStringExtra("latitudevelorio"));
        assertEquals("-9.1700", detail.getStringExtra("longitudevelorio"));
        assertEquals("38.7604", detail.getStringExtra("latitudefuneral"));
        assertEquals("-9.1603", detail.getStringExtra("longitudefuneral"));
    }

    @Test
    public void searchTermsAreCleanedAndCombined() {
        start();
        gridNames(10);
        // accents, quote and outer spaces dropped; the inner space kept
        search("", " 'Américo dos ");
        assertEquals(Arrays.asList("Américo dos Santos Vieira"), gridNames(1));
        // both boxes: locality and name together
        search("Malagueira", "Conceição");
        assertEquals(Arrays.asList("Conceição Ribeiro Nunes"), gridNames(1));
    }

    @Test
    public void offlineTheGridIsNotLoadedAndRefreshSaysSoUntilTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later in this test to bring the
        // screen back online.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        String noInternet = activity.getString(R.string.label_no_internet);
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        // No adapter means the grid was never loaded.
        assertNull(grid.getAdapter());

        // Resetting the toasts makes shownToastCount count only what follows: one toast for the
        // refresh and a second for the freguesia pick.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        pick(activity.autoCompleteFreguesia, "Alvalade", 0);
        assertEquals(2, ShadowToast.shownToastCount());
        // the search button does nothing offline
        search("Alvalade", "");
        // The count stays at 2, so the search button neither loads nor shows a toast.
        assertEquals(2, ShadowToast.shownToastCount());
        // settle gives any late answer time to arrive, and the grid still has no adapter.
        settle();
        assertNull(grid.getAdapter());

        // Once the network is restored, refresh loads page 1 as on a normal start.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(PAGE_1, gridNames(10));
    }
}
