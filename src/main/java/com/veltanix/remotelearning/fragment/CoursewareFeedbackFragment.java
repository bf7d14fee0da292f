/*
 * Collects seven ratings of a courseware item plus optional free text, then posts them as JSON
 * with the user's access token. Each rating bar's listener writes its value into a score field
 * that starts at 5, so a bar the user never touches is sent as 5. On submit, the first four scores
 * are averaged into one group score and the next two into a second, and the seventh is sent alone;
 * each group also gets a labelled text of its parts. A success result shows a toast and closes the
 * host activity, while any other result only shows a message.
 */
package com.veltanix.remotelearning.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CoursewareFeedbackFragment extends Fragment {
    private EditText feedbackET;
    private RatingBar ratingBar1, ratingBar2, ratingBar3, ratingBar4, ratingBar5, ratingBar6, ratingBar7;
    /**
     * Each score field holds the last value its bar reported; with every bar left alone, the three
     * group scores sent are 5.0, 5.0 and 5.0.
     */
    private double avaScore1 = 5, score1 = 5, score2 = 5, score3 = 5, score4 = 5;
    private double avaScore2 = 5, score5 = 5, score6 = 5;
    private double avaScore3 = 5;


    public static CoursewareFeedbackFragment getInstance() {
        return new CoursewareFeedbackFragment();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_fragment2, container, false);
        Button submitBtn = (Button) view.findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        feedbackET = (EditText) view.findViewById(R.id.feedback_et);
        ratingBar1 = (RatingBar) view.findViewById(R.id.library_tinted_normal_ratingbar1);
        ratingBar2 = (RatingBar) view.findViewById(R.id.library_tinted_normal_ratingbar2);
        ratingBar3 = (RatingBar) view.findViewById(R.id.library_tinted_normal_ratingbar3);
        ratingBar4 = (RatingBar) view.findViewById(R.id.library_tinted_normal_ratingbar4);
        ratingBar5 = (RatingBar) view.findViewById(R.id.library_tinted_normal_ratingbar5);
        ratingBar6 = (RatingBar) view.findViewById(R.id.library_tinted_normal_ratingbar6);
        ratingBar7 = (RatingBar) view.findViewById(R.id.library_tinted_normal_ratingbar7);
        // The float rating is widened to double, and the fromUser flag is ignored, so ratings set
        // from code are recorded too.
        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                score1 = v;
            }
        });
        ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                score2 = v;
            }
        });
        ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                score3 = v;
            }
        });
        ratingBar4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                score4 = v;
            }
        });
        ratingBar5.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                score5 = v;
            }
        });
        ratingBar6.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                score6 = v;
            }
        });
        // The seventh bar feeds avaScore3, which is sent both as the third group score and in its
        // detail text.
        ratingBar7.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                avaScore3 = v;
            }
        });
        return view;
    }

    /**
     * Reads the score fields at click time. For example, scores 5, 4, 3.5 and 4 sum to 16.5,
     * giving a first group score of 4.125, and scores 4.5 and 3 give a second group score of 3.75.
     */
    private void submit() {
        String url = AddressManager.submitFeedback();
        Map<String, Object> params = new HashMap<>();
        params.put("feedbacktype", "1");
        params.put("feedback1", "课件内容");
        params.put("feedbackscore1", div(add(score1, score2, score3, score4), 4));
        params.put("feedbackdetail1", "准确性:" + score1 + ",清晰性:" + score2 + ",趣味性:" + score3 + ",适用性:" + score4);
        params.put("feedback2", "教学方法");
        // Two zeros pad the four-argument add, so only score5 and score6 are summed before
        // dividing by 2.
        params.put("feedbackscore2", div(add(score5, score6, 0.0, 0.0), 2));
        params.put("feedbackdetail2", "针对性:" + score5 + ",互动性:" + score6);
        params.put("feedback3", "教学效果");
        params.put("feedbackscore3", avaScore3);
        params.put("feedbackdetail3", "教学效果:" + avaScore3);
        // The allfeedback key is added only when the text box is non-empty.
        if (!TextUtils.isEmpty(feedbackET.getText().toString())) {
            params.put("allfeedback", feedbackET.getText().toString());
        }
        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(getContext()).getAccessToken());
        new XY_VolleyRequest<JSONObject>(getActivity())
                .jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            // A resultCode of "0" confirms with a toast and finishes the host
                            // activity. Any other code shows the server's msg text. A missing key
                            // throws JSONException, which the catch turns into the load-failure
                            // text.
                            if (response.getString("resultCode").equals("0")) {
                                ToastManager.showToast(getContext(), "提交成功");
                                getActivity().finish();
                            } else {
                                ToastManager.showToast(getContext(), response.getString("msg"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(getContext(), getString(R.string.load_fail));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or server error only the load-failure text appears, and the
                        // screen stays open with its ratings intact.
                        ToastManager.showToast(getContext(), getString(R.string.load_fail));
                    }
                });


    }

    /**
     * Builds each BigDecimal from the value's decimal string, so the sum matches the printed
     * values rather than their binary expansions. The primitive doubles from submit are autoboxed,
     * and a null argument throws on toString.
     */
    public static Double add(Double d1, Double d2, Double d3, Double d4) {
        BigDecimal b1 = new BigDecimal(d1.toString());
        BigDecimal b2 = new BigDecimal(d2.toString());
        BigDecimal b3 = new BigDecimal(d3.toString());
        BigDecimal b4 = new BigDecimal(d4.toString());
        return b1.add(b2).add(b3).add(b4).doubleValue();


    }

    /**
     * Divides at scale 10 with ROUND_DOWN, so the result is cut toward zero after ten decimals: 10
     * divided by 3 gives 3.3333333333. A zero divisor throws ArithmeticException; submit passes
     * only 4 and 2.
     */
    public static double div(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, 10, BigDecimal.ROUND_DOWN).doubleValue();
    }



}
