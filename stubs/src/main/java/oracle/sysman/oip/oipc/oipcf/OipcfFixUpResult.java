// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipcf;

import java.util.ArrayList;

// The outcome of a fix-up rule, as the checker reads it.
public class OipcfFixUpResult
{
  public static final int PASSED = 1;
  public static final int FAILED = 7;

  private int m_nStatus;
  private OipcfExecuteFixUpRuleException m_exception;

  public OipcfFixUpResult(int nStatus)
  {
    m_nStatus = nStatus;
  }

  public OipcfFixUpResult(int nStatus, OipcfExecuteFixUpRuleException exception, ArrayList outfiles)
  {
    m_nStatus = nStatus;
    m_exception = exception;
  }

  public int getStatus()
  {
    return m_nStatus;
  }

  public OipcfExecuteFixUpRuleException getException()
  {
    return m_exception;
  }
}
