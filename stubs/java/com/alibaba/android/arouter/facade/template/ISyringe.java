// Stand-in for ARouter's API (not served usable): what the checked-in *$$ARouter$$Autowired classes implement.
package com.alibaba.android.arouter.facade.template;

public interface ISyringe {
    void inject(Object target);
}
