/*
 * Settings screen for four experimental features: biometric login, quick study, study analytics
 * and the tour-maker image editor. Each init method wires the same pattern: a tap on a row button
 * flips its Switch, and the switch's change listener writes the new value to LoginPreference or
 * PlayerPreference. Initial states are read from those preferences before the listeners are
 * attached, so showing a stored value writes nothing back. The biometric and study-analytics
 * switches add checks that can force the switch off.
 */
package kr.co.CysaZo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fensaza.SharedPreference.PlayerPreference;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class LabActivity extends BaseActivity {

    /**
     * No first-resume work; all setup happens in onCreate.
     */
    @Override
    public void onFirstResume() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laboratory_activity);
        initBiometricSwitch();
        initQuickStudySwitch();
        initStudyAnalyticsSwitch();
        initTourmakerImageEditorSwitch();
    }

    /**
     * 생체인증 스위치 초기화
     */
    public final void initBiometricSwitch() {
        // The row button toggles the switch in code, which fires the change listener below just as
        // a direct tap would.
        findViewById(R.id.btn_biometric).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Switch switchBiometric = (Switch) findViewById(R.id.switch_biometric);
                switchBiometric.setChecked(!switchBiometric.isChecked());
            }
        });

        // The saved state is applied before the listener exists, so this setChecked never reaches
        // setUseBiometric.
        final LoginPreference preference = new LoginPreference(getBaseContext());
        ((Switch) findViewById(R.id.switch_biometric)).setChecked(preference.isUseBiometric());
        ((Switch) findViewById(R.id.switch_biometric)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Below Android 6.0 (API 23), the choice is never stored; a toast is shown and the
                // switch is turned back off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Toast.makeText(getBaseContext(), "생체 인식을 지원하지 않는 기기 입니다.", Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(false);
                } else {
                    preference.setUseBiometric(isChecked);
                }
            }
        });
    }

    /**
     * 퀵스터디 스위치 초기화
     */
    public final void initQuickStudySwitch() {
        // The row button only flips the switch; persistence happens in the listener.
        findViewById(R.id.btn_play_quickstudy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Switch switchQuickStudy = (Switch) findViewById(R.id.switch_play_quickstudy);
                switchQuickStudy.setChecked(!switchQuickStudy.isChecked());
            }
        });

        // Each switch uses its own PlayerPreference instance, which its listener captures.
        final PlayerPreference preference = new PlayerPreference(getBaseContext());
        ((Switch) findViewById(R.id.switch_play_quickstudy)).setChecked(preference.isUseQuickStudy());
        ((Switch) findViewById(R.id.switch_play_quickstudy)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.setUseQuickStudy(isChecked);
            }
        });
    }

    /**
     * 학습분석 스위치 초기화
     */
    public final void initStudyAnalyticsSwitch() {
        findViewById(R.id.btn_play_study_analytics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Switch switchQuickStudy = (Switch) findViewById(R.id.switch_play_study_analytics);
                switchQuickStudy.setChecked(!switchQuickStudy.isChecked());
            }
        });

        final PlayerPreference preference = new PlayerPreference(getBaseContext());
        ((Switch) findViewById(R.id.switch_play_study_analytics)).setChecked(preference.isUseStudyAnalytics());
        ((Switch) findViewById(R.id.switch_play_study_analytics)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The camera permission is checked at the moment of the change but never requested
                // here. Without it, the switch is forced off and false is saved, even when the
                // user was turning it on.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getBaseContext(), "설정에서 카메라 권한을 켜주세요.", Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(false);
                    preference.setUseStudyAnalytics(false);
                } else {
                    buttonView.setChecked(isChecked);
                    preference.setUseStudyAnalytics(isChecked);
                }
            }
        });
    }

    /**
     * 투어메이커 이미지 편집기 스위치 초기화
     */
    public final void initTourmakerImageEditorSwitch() {
        findViewById(R.id.btn_tourmaker_imageeditor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Switch switchQuickStudy = (Switch) findViewById(R.id.switch_tourmaker_imageeditor);
                switchQuickStudy.setChecked(!switchQuickStudy.isChecked());
            }
        });

        // Same pattern as quick study: no checks, and the value is saved as is.
        final PlayerPreference preference = new PlayerPreference(getBaseContext());
        ((Switch) findViewById(R.id.switch_tourmaker_imageeditor)).setChecked(preference.isUseImageEditor());
        ((Switch) findViewById(R.id.switch_tourmaker_imageeditor)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.setUseImageEditor(isChecked);
            }
        });
    }


}
