package com.veltanix.zhxc.manager;

import android.content.Context;

import com.veltanix.zhxc.bean.User;
import com.xuyang.devtools.util.SPUtil;

public class UserManager {

    public static void quit(Context context) {
        User.setUser(context, null);
        SPUtil.remove(context, "SP_KEY_STU_PHOTO");
    }
}
