/*
 * Collects a service rating on six bars plus optional text and posts it as feedback type "2". Each
 * bar's listener copies its rating into a score field that starts at 5, so a bar that never fires
 * sends 5. submit averages the first four scores into feedbackscore1 with the BigDecimal helpers,
 * sends the fifth and sixth as separate scores, and closes the host activity when resultCode is
 * "0".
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

public class ServiceFeedbackFragment extends Fragment {
    private RatingBar ratingBar1;
    private RatingBar ratingBar2;
    private RatingBar ratingBar3;
    private RatingBar ratingBar4;
    private RatingBar ratingBar5;
    private RatingBar ratingBar6;
    private EditText feedbackET;

    private double avaScore1 = 5;
    /**
     * Sent as it stands when the matching bar's listener never fires.
     */
    private double score1 = 5;
    private double score2 = 5;
    private double score3 = 5;
    private double score4 = 5;
    private double avaScore2 = 5;
    private double avaScore3 = 5;

    public static ServiceFeedbackFragment getInstance() {
        return new ServiceFeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_fragment1, container, false);
        Button submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Bars 1 to 4 feed score1 to score4, which submit averages; bars 5 and 6 feed avaScore2
        // and avaScore3.
        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                score1 = rating;
            }
        });
        ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                score2 = rating;
            }
        });
        ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                score3 = rating;
            }
        });
        ratingBar4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                score4 = rating;
            }
        });
        ratingBar5.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                avaScore2 = rating;
            }
        });
        ratingBar6.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                avaScore3 = rating;
            }
        });
        return view;
    }

    private void submit() {
        String url = AddressManager.submitFeedback();
        Map<String, Object> params = new HashMap<>();
        params.put("feedbacktype", "2");
        params.put("feedback1", "服务态度和意识");
        // Example: ratings 5, 4, 4.5 and 3 add up to 16.5, which divided by 4 gives 4.125.
        params.put("feedbackscore1", div(add(score1, score2, score3, score4), 4));
        // The doubles print in Java's default form, so a rating of 5 appears as 5.0 and 4.5 as
        // 4.5.
        params.put("feedbackdetail1", "认真负责:" + score1 + ",积极主动:" + score2 + ",细致周到:" + score3 + ",文明礼貌:" + score4);
        params.put("feedback2", "服务能力");
        params.put("feedbackscore2", avaScore2);
        params.put("feedbackdetail2", "服务能力:" + avaScore2);
        params.put("feedback3", "服务效率");
        params.put("feedbackscore3", avaScore3);
        params.put("feedbackdetail3", "服务效率:" + avaScore3);
        // allfeedback is sent only when the text box is not empty.
        if (!TextUtils.isEmpty(feedbackET.getText().toString()))
            params.put("allfeedback", feedbackET.getText().toString());
        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headParams = new HashMap<>();
        // The logged-in user's access token authorises the submission.
        headParams.put("Authorization", LUser.getLUser(getContext()).getAccessToken());

        new XY_VolleyRequest<>(getActivity()).jsonObjectRequest(Request.Method.POST, url,
                jsonObject, headParams, 15 * 1000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastManager.showToast(getContext(), getString(R.string.load_fail));
                    }

                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            if (response.getString("resultCode").equals("0")) {
                                ToastManager.showToast(getContext(), "提交成功");
                                // Finishing the host activity closes the whole feedback screen,
                                // not just this fragment.
                                getActivity().finish();
                            } else
                                ToastManager.showToast(getContext(), response.getString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(getContext(), getString(R.string.load_fail));
                        }
                    }
                });
    }

    /**
     * 提供精确的四数相加运算。
     *
     * @return 四个参数的和
     */
    public static Double add(Double v1, Double v2, Double v3, Double v4) {
        // Each value is built from its decimal text, so 0.1 becomes exactly 0.1 rather than its
        // binary expansion.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        BigDecimal b3 = new BigDecimal(v3.toString());
        BigDecimal b4 = new BigDecimal(v4.toString());

        return b1.add(b2).add(b3).add(b4).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算。保留10位小数，以后的数字舍去。
     *
     * @param v1    被除数
     * @param v2    除数
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {
        // Building from Double.toString keeps the decimal text, as in add.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Truncates after 10 decimals, so 10 / 3 gives 3.3333333333; a divisor of 0 throws
        // ArithmeticException.
        return b1.divide(b2, 10, BigDecimal.ROUND_DOWN).doubleValue();
    }
}
