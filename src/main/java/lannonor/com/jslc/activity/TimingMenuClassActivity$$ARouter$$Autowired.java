/*
 * Copies the launch intent's extras into the autowired fields of the target
 * TimingMenuClassActivity when ARouter injects it. It reads two parcelable beans, timing and
 * simulator, and five strings, each under a key equal to the field name. An extra that is absent
 * from the intent leaves null in its field.
 */
package lannonor.com.jslc.activity;

import lannonor.com.jslc.bean.Simulator;
import lannonor.com.jslc.bean.Timing;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TimingMenuClassActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The cast requires target to be a TimingMenuClassActivity; any other object throws
        // ClassCastException.
        TimingMenuClassActivity substitute = (TimingMenuClassActivity)target;
        substitute.timing = (Timing) substitute.getIntent().getParcelableExtra("timing");
        substitute.simulator = (Simulator) substitute.getIntent().getParcelableExtra("simulator");
        substitute.trainTypeInfo = substitute.getIntent().getStringExtra("trainTypeInfo");
        substitute.canExam = substitute.getIntent().getStringExtra("canExam");
        substitute.isTrainCy= substitute.getIntent().getStringExtra("isTrainCy");
        substitute.examSubject= substitute.getIntent().getStringExtra("examSubject");
        substitute.hasSubject2Lesson = substitute.getIntent().getStringExtra("hasSubject2Lesson");
    }
}
