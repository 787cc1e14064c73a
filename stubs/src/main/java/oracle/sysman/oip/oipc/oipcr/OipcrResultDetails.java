// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipcr;

// One detail of a check's result: its result code (1 when passed), what was expected and what was found.
public class OipcrResultDetails
{
  private int m_nResult;
  private Object m_expectedData;
  private Object m_actualData;

  public OipcrResultDetails(int nResult, Object expectedData, Object actualData)
  {
    m_nResult = nResult;
    m_expectedData = expectedData;
    m_actualData = actualData;
  }

  public int getResult()
  {
    return m_nResult;
  }

  public Object getExpectedData()
  {
    return m_expectedData;
  }

  public Object getActualData()
  {
    return m_actualData;
  }
}
