/*
 * Keeps one process-wide connection flag in an eagerly created single instance returned by
 * getCurrent; the flag starts false until changed.
 */
package lannonor.com.jslc.bean;

public class IsConnected {
    public boolean hasConnected;
    private  static  IsConnected isConnected=new IsConnected();

    private IsConnected() {
        hasConnected=false;
    }

    public static IsConnected getCurrent(){
        return  isConnected;
    }

    public boolean isHasConnected() {
        return hasConnected;
    }

    public void setHasConnected(boolean hasConnected) {
        this.hasConnected = hasConnected;
    }
}
