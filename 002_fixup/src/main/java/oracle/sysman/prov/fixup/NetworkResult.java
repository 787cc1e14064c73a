/*
 * Holds one node's network check outcome: its name, whether a fixup applies, and an IP that stays
 * null from the two-argument constructor until setIP.
 */
package oracle.sysman.prov.fixup;

class NetworkResult {
    private boolean m_bDoFixup;
    private String  m_sNode;
    private String m_sIP;
    public NetworkResult(String node,boolean bDoFixUp,String sIP){
        m_sNode = node;
        m_bDoFixup = bDoFixUp;
        m_sIP = sIP;
    }
    NetworkResult(String node,boolean bDoFixUp){
        m_sNode = node;
        m_bDoFixup = bDoFixUp;
        m_sIP = null;
    }
    
    public boolean doFixUp(){
        return m_bDoFixup;
    }
    
    public String getNode(){
        return m_sNode;
    }
    
    public String getIP(){
        return m_sIP;
    }
    
    void setDoFixup(boolean doFixUp){
        m_bDoFixup = doFixUp;
    }
    
    void setIP(String sIP){
        m_sIP = sIP;
    }
    
    /**
     * Shows only the node name, so the flag and IP never appear when printed.
     */
    public String toString(){
        return getNode();
    }
}
