// Stand-in for ARouter's API (not served usable): the JSON service the *$$ARouter$$Autowired classes look up (none is registered).
package com.alibaba.android.arouter.facade.service;

public interface SerializationService {
}
