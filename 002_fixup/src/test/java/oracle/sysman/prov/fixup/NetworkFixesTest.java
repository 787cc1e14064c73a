/*
 * Tests the two network rules, which write failed NetworkResult details as ip:name entries, each
 * followed by a space. They enable either private node setup or virtual IP setup.
 */
package oracle.sysman.prov.fixup;

import java.io.IOException;

import org.junit.Test;

public class NetworkFixesTest extends FixUpTestCase
{
  @Test
  public void writesPrivateNodesAndEnablesTheirSetup() throws IOException
  {
    assertPassed(NetworkFixes.fixPrivateNodeSetup(null, null,
        result(failed(new NetworkResult("node1-priv", true, "192.168.1.1"))), outfiles));
    assertLines(response, "PRIVATE_NODE_INFO=\"192.168.1.1:node1-priv \"");
    assertLines(enable, "SETUP_PRIVATE_NODES=\"true\"");
  }

  @Test
  public void writesVirtualIPsAndEnablesTheirSetup() throws IOException
  {
    assertPassed(NetworkFixes.fixVirtualIP(null, null,
        result(failed(new NetworkResult("node1-vip", true, "10.0.0.11"))), outfiles));
    assertLines(response, "VIRTUAL_IP_INFO=\"10.0.0.11:node1-vip \"");
    assertLines(enable, "SETUP_VIRTUAL_IP=\"true\"");
  }

  @Test
  public void writesOnlyFailedResultsToFix() throws IOException
  {
    // A detail is written only when its code is 7 and its NetworkResult's boolean is true. node1
    // carries false and node3 passed, so only node2 is left.
    assertPassed(NetworkFixes.fixVirtualIP(null, null, result(failed(new NetworkResult("node1-vip", false, "10.0.0.11")),
        failed(new NetworkResult("node2-vip", true, "10.0.0.12")),
        passed(new NetworkResult("node3-vip", true, "10.0.0.13"))), outfiles));
    assertLines(response, "VIRTUAL_IP_INFO=\"10.0.0.12:node2-vip \"");
  }
}
