/*
 * Loads the CompRes resource bundle by its full name. It checks that the four install-type keys,
 * each ending in _ALL, map to the display words Typical, Minimum, Complete and Custom.
 */
package Components.oracle.glcm.osys.core.v13_9_1_0_0.resources;

import static org.junit.Assert.assertEquals;

import java.util.ResourceBundle;

import org.junit.Test;

public class CompResTest
{
  @Test
  public void namesTheInstallTypes()
  {
    ResourceBundle oCompRes = ResourceBundle.getBundle("Components.oracle.glcm.osys.core.v13_9_1_0_0.resources.CompRes");
    assertEquals("Typical", oCompRes.getString("Typical_ALL"));
    assertEquals("Minimum", oCompRes.getString("Minimum_ALL"));
    assertEquals("Complete", oCompRes.getString("Complete_ALL"));
    assertEquals("Custom", oCompRes.getString("Custom_ALL"));
  }
}
