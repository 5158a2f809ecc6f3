/*
 * Checks how clsBetekenis.ReadBetekenissen turns a JSON object's resultaten array into an array of
 * meanings, passing null as the first argument.
 */
package nl.norderia.encyclo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClsBetekenisTest {

    @Test
    public void readsEachResultInOrderWithMissingFieldsEmpty() throws Exception {
        // The second entry has only a link, so its thumb and meaning are expected as empty
        // strings, not null, and the entries keep the array's order.
        clsBetekenis[] betekenissen = clsBetekenis.ReadBetekenissen(null, new JSONObject(
                "{resultaten:[{thumb:'t1',link:'l1',betekenis:'b1'},{link:'l2'}]}"));
        assertEquals(2, betekenissen.length);
        assertEquals("t1", betekenissen[0].get_thumb());
        assertEquals("l1", betekenissen[0].get_link());
        assertEquals("b1", betekenissen[0].get_betekenis());
        assertEquals("", betekenissen[1].get_thumb());
        assertEquals("l2", betekenissen[1].get_link());
        assertEquals("", betekenissen[1].get_betekenis());
    }

    @Test
    public void noOrEmptyResultatenGivesNull() throws Exception {
        // Both a missing resultaten key and an empty array are expected to give null rather than a
        // zero-length array, so callers must check for null.
        assertNull(clsBetekenis.ReadBetekenissen(null, new JSONObject("{welindedatabase:'kat'}")));
        assertNull(clsBetekenis.ReadBetekenissen(null, new JSONObject("{resultaten:[]}")));
    }
}
