/*
 * Runs a parental-settings screen with four rows. Two rows toggle a stored lock flag and its
 * switch, and two open a full-screen dialog that changes a stored four-character PIN. Focusing a
 * row fills the two description texts for it. Each PIN dialog runs a three-step state machine
 * inside its TextWatcher: it verifies the current PIN, takes a new one and confirms it, and writes
 * the new value through app2 only after the confirmation matches. The switch states are loaded
 * from app2 when the view is built, and each toggle writes both the switch and the stored flag.
 */
package demo.stbemu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lintv.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ParentalOptionsActivity extends Activity implements View.OnKeyListener, View.OnFocusChangeListener {
    private LinearLayout adultPinEnable;
    private LinearLayout changeParentalPin;
    private LinearLayout setMenuPinEnable;
    private Switch adultPinEnableSw;
    private Switch menuPinEnableSw;
    private TextView description;
    private TextView description2;
    private LinearLayout changeMenuPin;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so inflated text views use its configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parental_options_activity);
        initView();
    }

    private void initView() {
        description = findViewById(R.id.description);
        description2 = findViewById(R.id.description2);

        adultPinEnableSw = findViewById(R.id.adultPinEnableSw);
        adultPinEnable = findViewById(R.id.adultPinEnable);
        menuPinEnableSw = findViewById(R.id.setMenuPinEnableSw);
        changeParentalPin = findViewById(R.id.changeParentalPin);
        setMenuPinEnable = findViewById(R.id.setMenuPinEnable);
        changeMenuPin = findViewById(R.id.changeMenuPin);

        // onKey handles nothing and returns false, so keys keep their default handling; the focus
        // listener drives the description texts.
        adultPinEnable.setOnKeyListener(this);
        changeParentalPin.setOnKeyListener(this);
        setMenuPinEnable.setOnKeyListener(this);
        changeMenuPin.setOnKeyListener(this);

        adultPinEnable.setOnFocusChangeListener(this);
        changeParentalPin.setOnFocusChangeListener(this);
        setMenuPinEnable.setOnFocusChangeListener(this);
        changeMenuPin.setOnFocusChangeListener(this);

        changeParentalPin.setOnClickListener(v -> {
            setPinDialog("Enter PIN");
        });

        adultPinEnable.setOnClickListener(v -> {
            setAdultPin();
        });

        setMenuPinEnable.setOnClickListener(v -> {
            setMenuPin();
        });

        changeMenuPin.setOnClickListener(v -> {
            setMenuPinDialog("Enter PIN");
        });


        // Switches start from the stored flags; later changes go through setAdultPin and
        // setMenuPin, which write the switch and the flag together.
        if (ByWebViewActivity.app2.readAdultPinSw()) {
            adultPinEnableSw.setChecked(true);
        } else {
            adultPinEnableSw.setChecked(false);
        }

        if (ByWebViewActivity.app2.readMenuPinSw()) {
            menuPinEnableSw.setChecked(true);
        } else {
            menuPinEnableSw.setChecked(false);
        }


        Button backToButton = findViewById(R.id.backToButton);
        backToButton.setOnClickListener(v -> {
            finish();
        });

    }

    private void setPinDialog(String Title) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog1);
        final View view = LayoutInflater.from(this).inflate(R.layout.pin_input_dialog, null);
        final EditText CurrentPin = view.findViewById(R.id.pinEditText);
        final TextView PinTitle = view.findViewById(R.id.pinTitle);
        final LinearLayout pinLayout = view.findViewById(R.id.pinLayoutView);
        PinTitle.setText(Title);
        // TYPE_NULL keeps the input method in its non-editing mode for this field.
        CurrentPin.setInputType(InputType.TYPE_NULL);

        final TextView info = view.findViewById(R.id.pinInfo);

        TextWatcher textWatcher = new TextWatcher() {


            // Dialog step: 0 checks the current PIN, 1 takes the new PIN, and 2 confirms it. Each
            // dialog gets a fresh watcher, so reopening starts at step 0.
            int pinType = 0;
            String firstInputNewPassword = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous message.
                info.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The background shows how many characters have been typed; the fourth character
                // completes an entry.
                if (s.length() == 0) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_one));
                } else if (s.length() == 1) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_two));
                } else if (s.length() == 2) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_three));
                } else if (s.length() == 3) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_four));
                } else if (s.length() == 4) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_zero));
                    String CurrentPinStr = CurrentPin.getText().toString();
                    // Clearing the field fires this watcher again with length 0, which sets the
                    // input_one background and clears info. Any message written below comes after
                    // that, so it stays visible.
                    CurrentPin.setText("");
                    try {

                        if (pinType == 0) {
                            // The comparison ignores case. Example: with a stored 1234, entering
                            // 1234 moves to step 1. Entering 5678 and then 5678 saves and closes,
                            // while 5678 and then 5670 returns to step 1 with a mismatch message.
                            if (CurrentPinStr.equalsIgnoreCase(ByWebViewActivity.app2.readPinSp())) {
                                PinTitle.setText("Input new PIN code.");
                                pinType = 1;
                            } else {
                                info.setText("PIN code mismatch!");
                            }
                        } else if (pinType == 1) {
                            PinTitle.setText("Confirm new PIN code.");
                            // The first new entry is held only in the watcher until the
                            // confirmation is compared.
                            firstInputNewPassword = CurrentPinStr;
                            pinType = 2;
                        } else if (pinType == 2) {
                            if (CurrentPinStr.equalsIgnoreCase(firstInputNewPassword)) {
                                PinTitle.setText("Enter PIN");
                                ByWebViewActivity.app2.setSaveNewPin(CurrentPinStr);
                                Toast.makeText(getApplicationContext(), getString(R.string.info_successful), Toast.LENGTH_LONG).show();
                                pinType = 0;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } else {
                                PinTitle.setText("Input new PIN code.");
                                info.setText("PIN code mismatch!");
                                pinType = 1;
                            }
                        }
                    } catch (Exception ignored) {
                        // Any exception while checking or saving closes the dialog with no
                        // message.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        };

        CurrentPin.addTextChangedListener(textWatcher);


        dialog.setContentView(view);
        // The dialog window is stretched to full width and height, and its decor padding is
        // removed so the layout reaches the edges.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.show();
    }


    private void setAdultPin() {
        // The new state is the opposite of the stored flag, not of the switch; both are then set
        // to that same value.
        if (ByWebViewActivity.app2.readAdultPinSw()) {
            adultPinEnableSw.setChecked(false);
            ByWebViewActivity.app2.setAdultPinSw(false);
        } else {
            adultPinEnableSw.setChecked(true);
            ByWebViewActivity.app2.setAdultPinSw(true);
        }
    }


    /**
     * Same flow as setPinDialog, except that it checks against readMenuPin and saves through
     * setSaveMenuNewPin.
     */
    private void setMenuPinDialog(String Title) {
        final Dialog dialog = new Dialog(ParentalOptionsActivity.this, R.style.CustomDialog1);
        final View view = LayoutInflater.from(ParentalOptionsActivity.this).inflate(R.layout.pin_input_dialog, null);
        final EditText CurrentPin = view.findViewById(R.id.pinEditText);
        final TextView PinTitle = view.findViewById(R.id.pinTitle);
        final LinearLayout pinLayout = view.findViewById(R.id.pinLayoutView);
        PinTitle.setText(Title);

        CurrentPin.setInputType(InputType.TYPE_NULL);
        final TextView info = view.findViewById(R.id.pinInfo);

        TextWatcher textWatcher = new TextWatcher() {


            int pinType = 0;
            String firstInputNewPassword = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                info.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_one));
                } else if (s.length() == 1) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_two));
                } else if (s.length() == 2) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_three));
                } else if (s.length() == 3) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_four));
                } else if (s.length() == 4) {
                    pinLayout.setBackground(getDrawable(R.drawable.input_zero));

                    String CurrentPinStr = CurrentPin.getText().toString();
                    CurrentPin.setText("");

                    try {

                        if (pinType == 0) {
                            if (CurrentPinStr.equalsIgnoreCase(ByWebViewActivity.app2.readMenuPin())) {
                                PinTitle.setText("Input new PIN code.");
                                pinType = 1;
                            } else {
                                info.setText("PIN code mismatch!");
                            }
                        } else if (pinType == 1) {
                            PinTitle.setText("Confirm new PIN code.");
                            firstInputNewPassword = CurrentPinStr;
                            pinType = 2;
                        } else if (pinType == 2) {
                            if (CurrentPinStr.equalsIgnoreCase(firstInputNewPassword)) {
                                PinTitle.setText("Enter PIN");
                                ByWebViewActivity.app2.setSaveMenuNewPin(CurrentPinStr);
                                Toast.makeText(getApplicationContext(), getString(R.string.info_successful), Toast.LENGTH_LONG).show();
                                pinType = 0;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } else {
                                PinTitle.setText("Input new PIN code.");
                                info.setText("PIN code mismatch!");
                                pinType = 1;
                            }
                        }
                    } catch (Exception ignored) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                }
            }
        };

        CurrentPin.addTextChangedListener(textWatcher);


        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.show();
    }

    private void setMenuPin() {
        if (ByWebViewActivity.app2.readMenuPinSw()) {
            menuPinEnableSw.setChecked(false);
            ByWebViewActivity.app2.setMenuPinSw(false);
        } else {
            menuPinEnableSw.setChecked(true);
            ByWebViewActivity.app2.setMenuPinSw(true);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // No key is handled; returning false passes every key on to the view's default processing.
        switch (v.getId()) {


        }


        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not checked, so a row losing focus also writes its own texts. Focus moving
        // to a view without this listener, such as the back button, leaves the last row's texts
        // shown.
        switch (v.getId()) {

            case R.id.adultPinEnable:
                description.setText(getString(R.string.lock_adult_categories));
                description2.setText(getString(R.string.lock_adult_categories_dsp));
                break;
            case R.id.changeParentalPin:
                description.setText(getString(R.string.change_parental_pin));
                description2.setText(getString(R.string.change_parental_pin_dsp));
                break;
            case R.id.setMenuPinEnable:
                description.setText(getString(R.string.menu_lock));
                description2.setText(getString(R.string.menu_lock_dsp));
                break;
            case R.id.changeMenuPin:
                description.setText(getString(R.string.change_menu_lock_pin));
                description2.setText(getString(R.string.change_menu_lock_pin_dsp));
                break;
        }

    }
}
