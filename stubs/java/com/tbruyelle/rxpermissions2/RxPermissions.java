// Stand-in for RxPermissions (not served): asks Android for the permissions and emits whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;


import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the system as soon as request is called and emits through a PublishSubject, so a result
     * arriving before subscription is lost; RxPermissions asks only on subscribe.
     */
    public Observable<Boolean> request(final String... permissions) {
        boolean all = true;
        for (String permission : permissions) {
            all &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            return Observable.just(true);
        }
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        fragment.subject = subject;
        fragment.requestPermissions(permissions, 42);
        return subject;
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = true;
            for (int result : grantResults) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (subject != null) {
                subject.onNext(all);
                subject.onComplete();
            }
        }
    }
}
