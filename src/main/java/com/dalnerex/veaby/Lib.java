package com.dalnerex.veaby;

import android.util.Patterns;

public class Lib {

    // Hesap servisine yapılan her çağrıyla gönderilen uygulama kodu
    public static final String AppSecurityCode = "APP_SECURITY_CODE";

    // Geçerli bir e-mail adresi ise 1, değilse 0 döner
    public static int ValidateEmailAddress(String eMail) {
        if (eMail != null && Patterns.EMAIL_ADDRESS.matcher(eMail).matches())
            return 1;
        return 0;
    }
}
