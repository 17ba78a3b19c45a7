/*
 * Immutable holder of a server's port, host, root path and label, each set once in the
 * constructor.
 */
package app.model;

public class ServerConfig {

    public final Integer port;

    public final String host;

    public final String rootPath;

    public final String label;

    //===========================================================================================================
    //region CONSTRUCTOR
    //===========================================================================================================

    public ServerConfig(Integer port, String host, String rootPath, String label) {
        this.port = port;
        this.host = host;
        this.rootPath = rootPath;
        this.label = label;
    }
	
	//endregion

    /**
     * port getter
     *
     * @return String
     */
    public String getPort() {
        // String.valueOf(Object) is picked for the Integer, so a null port yields the text "null"
        // rather than throwing.
        return String.valueOf(this.port);
    }

}
