package com.eg.main.reg;

import com.eg.main.AppFrame;
import com.eg.main.Application;
import com.eg.utils.Resource;

import java.util.Date;

/**
 * public class RegManager
 * Used to validate registration details.
 */
public class RegManager {

    /**
     * Constructor.  Creates the registration file.
     */
    public RegManager() {
        m_registered = false; // default state
        m_regFile = new RegInfoFile();
    }


    /**
     * Returns the registration file.
     */
    public RegInfoFile getRegFile() {
        return m_regFile;
    }


    /**
     * Returns true if registered.
     */
    public boolean isRegistered() {
        if(!m_validated)
            return validate();
        return m_registered;
    }


    /**
     * Returns true if trial period has expired.
     */
    public boolean isExpired() {
        boolean expired = true;

        if(isRegistered())
            expired = false;
        else if(getDaysBeforeExpire() >= 0)
            expired = false;

        return expired;
    }


    /**
     * Returns the number of days since installation.
     * Returns -1 if days not determinable.
     */
    public int getDaysSinceInstall() {
        int days = -1;

        long installDate = m_regFile.getLong(0);
        long nowDate = new Date().getTime();
        if((installDate > 0) && (nowDate > 0)) {
            installDate /= MSEC_PER_DAY;
            nowDate /= MSEC_PER_DAY; // integer division truncates to whole days
            days = (int)(nowDate - installDate);
        }

        return days;
    }


    /**
     * Returns the number of days until expiration.
     * Returns -1 if days not determinable.
     */
    public int getDaysBeforeExpire() {
        int daysLeft = getDaysSinceInstall();
        if(daysLeft != -1)
            daysLeft = EXPIRE_DAYS - daysLeft;

        return daysLeft;
    }


    /**
     * Returns the registration type, as one of the license constants or a user count.
     */
    public int getLicenseType() {
        if(!m_validated)
            validate();
        return m_regType;
    }


    /**
     * Returns the description of the license type.
     */
    public String getLicenseTypeDesc() {
        Resource resource = Application.getResource();
        String result = null;

        if(!m_validated)
            validate();

        // return a description based on type code found
        if((m_regType < 0) || (m_regType > 99))
            result = resource.getString("LicTrial");
        else if(m_regType == PERSONAL_LICENSE)
            result = resource.getString("LicPersonal") + " 1 " + resource.getString("LicUser");
        else if(m_regType == ENTERPRISE_LICENSE)
            result = resource.getString("LicEnterprise");
        else
            result = resource.getString("LicBusiness") + " " + m_regType + " " + resource.getString("LicUsers");

        return result;
    }


    /**
     * Check the validity of registration code.
     */
    public boolean validate() {
        // read the current code string
        String strCode = m_regFile.getStr(1);
        if((strCode != null) && (strCode.length() > 2))
        {
            try
            {
                m_regCode = m_regFile.getLong(1);
                m_regName = m_regFile.getStr(3).trim();
                long regDate = m_regFile.getLong(2);

                // cannot be registered without basic data
                if((m_regCode > 0) && (regDate != 0) && (m_regName != null)) {
                    String suffix = strCode.substring(strCode.length() - 2);
                    try {
                        m_regType = Integer.parseInt(suffix); // last two digits of registration code
                        if(m_regType == 0)
                            m_regType = ENTERPRISE_LICENSE;
                    } catch(Exception ex) {
                        m_regType = TRIAL_LICENSE;
                    }

                    // have a valid code?
                    if(m_regType >= 0) {
                        m_regCode = (m_regCode - m_regType) / 100;
                        if(validateCode(m_regCode, m_regName))
                            m_registered = true;
                        else
                            m_regType = TRIAL_LICENSE;
                    }
                }
            }
            catch(Exception ex) { ex.printStackTrace(); }
        }
        m_validated = true;
        return m_registered;
    }


    /**
     * Shows the registration dialog.  useTimeout specifies whether a delay
     * is enforced before the buttons can be pressed.
     */
    public boolean showRegDialog(boolean useTimeout) {
        RegDialog dialog = new RegDialog(AppFrame.getInstance(), true, this, useTimeout);
        dialog.show();
        if(dialog.valuesChanged())
            validate();
        return dialog.valuePressed();
    }


    /**
     * Validates the passed code and name and returns true if valid.
     */
    private boolean validateCode(long code, String name) {
        boolean valid = false;
        long codeVal = 0;

        int len = name == null ? 0 : name.length();
        if(len > 0) {
            for(int i=0; i<len; i++)
                codeVal += ((byte) name.charAt(i) * (i + 1));

            if((code - codeVal) == EXPECTED_CODE)
                valid = true;
        }

        return valid;
    }


    // MEMBERS
    private RegInfoFile m_regFile = null;
    private boolean m_validated = false;
    private boolean m_registered = false;
    private int m_regType = TRIAL_LICENSE;
    private long m_regCode = 0;
    private String m_regName = null;

    // CONSTANTS
    static public final long EXPECTED_CODE = 84567L;
    static public final int EXPIRE_DAYS = 20;
    static public final int ANNOY_ON_DAY = 10;
    static public final long MSEC_PER_DAY = 86400000L;
    static public final int TRIAL_LICENSE = -1;
    static public final int PERSONAL_LICENSE = 1;
    static public final int ENTERPRISE_LICENSE = 0;
}
