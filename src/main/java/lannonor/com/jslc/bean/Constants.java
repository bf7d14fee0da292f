package lannonor.com.jslc.bean;

/**
 * 类描述：常量类
 */
public class Constants {
    //服务广播的action
    public static final String SERVICE_BROAD_ACTION = "ServiceBroadAction";
    //Activity广播接收的action
    public static final String ACTIVITY_RECEIVE_ACTION = "ActivityReceiveAction";

}
