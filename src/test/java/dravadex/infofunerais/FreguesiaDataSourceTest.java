/*
 * Exercises the alert rules of FreguesiaDataSource. Districts, concelhos, freguesias and funeral
 * homes can each be switched on or off, and a district or concelho reports on only while every
 * freguesia under it is on. getUrlNotificacoes packs the switched-on freguesia ids, each followed
 * by "_", then "|", then the funeral home ids in the same form, then a closing "|". Adding the
 * same item twice leaves one entry, and locality search ignores accents and case.
 */
package dravadex.infofunerais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dravadex.infofunerais.model.Freguesia;
import dravadex.infofunerais.util.FreguesiaDataSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alert rules of the local database that the alert screens and the service rest on. */
@RunWith(RobolectricTestRunner.class)
public class FreguesiaDataSourceTest {

    private FreguesiaDataSource db;

    @Before
    public void setUp() {
        // open() is called before any query.
        db = new FreguesiaDataSource(RuntimeEnvironment.getApplication());
        db.open();
    }

    @Test
    public void districtConcelhoAndFreguesiaStates() {
        // With nothing switched on, the packed string is just the two separators.
        assertEquals("||", db.getUrlNotificacoes());
        // a district on, even twice, is all its freguesias on
        db.adicionaNotificacaoDistrito("11");
        db.adicionaNotificacaoDistrito("11");
        assertTrue(db.getNotificacaoDistritoEstado("11"));
        // Ids nest by prefix: district "11" holds concelhos "1105" and "1106", and their
        // freguesias start with those four digits.
        assertTrue(db.getNotificacaoConcelhosEstado("1106") && db.getNotificacaoConcelhosEstado("1105"));
        assertTrue(db.getNotificacaoFreguesiasEstado("110502"));
        assertFalse(db.getNotificacaoDistritoEstado("13") || db.getNotificacaoConcelhosEstado("1312"));
        // The freguesias of 1106 come before those of 1105, so the order is not numeric.
        assertEquals("110601_110602_110603_110501_110502_||", db.getUrlNotificacoes());

        // one freguesia off: its concelho and district are no longer on, the other concelho is
        db.deleteNotificacaoFreguesias("110601");
        assertFalse(db.getNotificacaoFreguesiasEstado("110601"));
        assertFalse(db.getNotificacaoDistritoEstado("11") || db.getNotificacaoConcelhosEstado("1106"));
        assertTrue(db.getNotificacaoConcelhosEstado("1105"));
        db.adicionaNotificacaoFreguesia("110601");
        // Adding the freguesia back, twice, turns all of district 11 on again with no duplicate
        // entry.
        db.adicionaNotificacaoFreguesia("110601");
        assertTrue(db.getNotificacaoDistritoEstado("11"));
        // Deleting the district clears every freguesia under it, so the concelho states go off as
        // well.
        db.deleteNotificacaoDistritos("11");
        assertFalse(db.getNotificacaoFreguesiasEstado("110502") || db.getNotificacaoConcelhosEstado("1105"));

        // concelhos: both of Porto's on make the district on; one off, only that one clears
        db.adicionaNotificacaoConcelho("1312");
        db.adicionaNotificacaoConcelho("1312");
        assertTrue(db.getNotificacaoConcelhosEstado("1312") && db.getNotificacaoFreguesiasEstado("131202"));
        // One of Porto's two concelhos being on is not enough for the district.
        assertFalse(db.getNotificacaoDistritoEstado("13"));
        db.adicionaNotificacaoConcelho("1317");
        assertTrue(db.getNotificacaoDistritoEstado("13"));
        db.deleteNotificacaoConcelhos("1312");
        assertFalse(db.getNotificacaoConcelhosEstado("1312") || db.getNotificacaoDistritoEstado("13"));
        // After 1312 is deleted, only the freguesia of 1317 remains.
        assertEquals("131701_||", db.getUrlNotificacoes());
    }

    @Test
    public void funeralHomeAlertsAndTheServiceFilter() {
        db.adicionaNotificacaoFuneraria("201");
        db.adicionaNotificacaoFuneraria("201");
        db.adicionaNotificacaoFuneraria("206");
        db.adicionaNotificacaoFreguesia("70503");
        assertTrue(db.getNotificacaoFunerariaEstado("201"));
        assertFalse(db.getNotificacaoFunerariaEstado("202"));
        // The freguesia part comes before the funeral home part, and 201 appears once despite
        // being added twice.
        assertEquals("70503_|201_206_|", db.getUrlNotificacoes());
        db.deleteNotificacaoFuneraria("201");
        assertFalse(db.getNotificacaoFunerariaEstado("201"));
        assertEquals("70503_|206_|", db.getUrlNotificacoes());
    }

    @Test
    public void searchIgnoresAccentsAndCase() {
        // The matches are the district, then the concelho, then freguesias, each shown by its full
        // name.
        assertEquals("[Évora, Évora - Évora, Malagueira - Évora - Évora, Bacelo - Évora - Évora]", names("evora"));
        assertEquals(names("evora"), names("ÉVORA"));
        assertEquals("[Belém - Lisboa - Lisboa]", names("Belem"));
        // readLocalidadeIdBySearchTerm, given upper-case input, returns the concelho as its first
        // result.
        assertEquals("Cascais - Lisboa", db.readLocalidadeIdBySearchTerm("CASCAIS").get(0).getFullname());
    }

    /**
     * Joins the full names in result order into one string, so a whole list is compared in a
     * single assert.
     */
    private String names(String term) {
        List<String> names = new ArrayList<>();
        for (Freguesia f : db.readBySearchTerm(term)) {
            names.add(f.getFullname());
        }
        return names.toString();
    }
}
