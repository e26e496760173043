/*
 * Checks form input in EditText fields. Each check trims the text and, on failure, moves focus to
 * the field and shows a short toast before returning false. checkIntegerEditText instead clamps
 * typed numbers to a maximum while the user types.
 */
package com.symedor.survey.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.symedor.common.util.Boast;
import com.symedor.survey.R;

public class ValidateUtils {

  public static boolean checkEditText(Context context, EditText et, int resid) {
    boolean flag = false;
    String editstring = et.getText().toString().trim();
    // Input made only of whitespace counts as empty.
    if (TextUtils.isEmpty(editstring)) {
      et.requestFocus();
      Boast.makeText(context, resid,
          Toast.LENGTH_SHORT).show();
      flag = false;
    } else {
      flag = true;
    }
    return flag;
  }

  /***
   * 验证密码，密码最小6位，最大32位
   */
  public static boolean checkPassWord(Context context, EditText editText) {
    boolean flag = false;
    String str = context.getString(R.string.common_pwd_error);
    String password = editText.getText().toString().trim();
    // Length is counted after trimming, so " 12345 " has 5 characters and fails. Lengths from 6 to
    // 32 inclusive pass.
    if (password.length() < 6 || password.length() > 32) {
        editText.requestFocus();
        Boast.makeText(context, str,
                Toast.LENGTH_SHORT).show();
        flag = false;
    }else {
        flag = true;
    }
    return flag;
  }
  
  /**
   * 防止数值输入超过最大值
   * @param editText 数值输入文本框
   * @param maxValue 数值最大值
   */
  public static void checkIntegerEditText(final EditText editText, final int maxValue) {
      editText.addTextChangedListener(new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void afterTextChanged(Editable s) {
              if (!TextUtils.isEmpty(s.toString())) {
                  int tempNum = Integer.parseInt(s.toString());
                  if (tempNum > maxValue) {
                      // Replacing the text triggers afterTextChanged again, but the new value
                      // equals maxValue, so it stops after one more pass. For example, with a
                      // maximum of 100, typing 150 becomes 100.
                      s.replace(0, s.length(), String.valueOf(maxValue));
                  }
              }
          }
      });
  }

}
