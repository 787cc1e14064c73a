/*
 * Checks that the inventory rule writes the expected path as CENTRAL_INVENTORY and enables
 * SET_INVENTORY_PERMISSIONS when the check is computed as failed. With a computed result of 1,
 * both files stay empty.
 */
package oracle.sysman.prov.fixup;

import java.io.IOException;

import org.junit.Test;

public class InventoryFixesTest extends FixUpTestCase
{
  @Test
  public void writesCentralInventoryAndEnablesItsPermissions() throws IOException
  {
    assertPassed(InventoryFixes.enableFixForInventoryWritability(null, null, result(failed("/u01/app/oraInventory")), outfiles));
    assertLines(response, "CENTRAL_INVENTORY=/u01/app/oraInventory");
    assertLines(enable, "SET_INVENTORY_PERMISSIONS=\"true\"");
  }

  @Test
  public void leavesFilesAloneWhenTheCheckIsNotFailed() throws IOException
  {
    assertPassed(InventoryFixes.enableFixForInventoryWritability(null, null, result(1, passed("/u01/app/oraInventory")), outfiles));
    assertLines(response);
    assertLines(enable);
  }
}
