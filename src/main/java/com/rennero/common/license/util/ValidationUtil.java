/*
 * Checks license data for consistency. doValidate takes either a License or a LicenseBean. For a
 * License it compares the stored product key with one regenerated from its bean. For a LicenseBean
 * it only checks that the activation and product keys pass isValidData. A kit-based license of
 * either kind must also pass isValidKitBasedLicense, which compares summed kit counts against the
 * outlet count decoded from the activation key.
 */
package com.rennero.common.license.util;

import com.rennero.common.license.model.KitLicense;
import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseBean;
import com.rennero.raymedi.commonweb.util.CommonCustIdentityUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ValidationUtil {
    private ValidationUtil(){
	
    }

    private static final Logger LOGGER = Logger.getLogger(ValidationUtil.class.getName());

    public static boolean doValidate(final Object object) throws Exception {

        // Starts false, so null and any object that is neither a License nor a LicenseBean yield
        // false.
        boolean flag = false;
        if (object instanceof License) {
            final License licence = (License)object;
            final LicenseBean bean = licence.getLicenseBean();
            final String productKey = bean.getProductKey();
            if(isValidData(productKey)){
                // Case is ignored when comparing the stored key with the regenerated one.
                if (productKey.equalsIgnoreCase(LicenseEncryptionUtil.generateProductKey(bean))) {
                    flag = true;
                }
                // Runs after the key comparison, so a failed kit check overrides a matching key
                // but can never make a mismatched key pass.
                if (licence.isKitBasedLicense()) {
                    if (!isValidKitBasedLicense(bean))
                        flag = false;
                }
            } else {
                // An invalid product key on a License throws instead of returning false.
                throw new Exception("Unexpected error in object creation at server startup");
            }
        } else if (object instanceof LicenseBean) {
            final LicenseBean bean = (LicenseBean)object;
            final String activationKey = bean.getActivationKey();
            final String productKey = bean.getProductKey();
            // The non-short-circuit & evaluates both checks; the result is true only if both keys
            // are valid.
            flag = isValidData(activationKey) & isValidData(productKey);
            if ("Y".equals(bean.getKitBasedLicense())){
                if (!isValidKitBasedLicense(bean))
                    flag = false;
            }
        } else if (object == null) {
            flag = false;
        }
        return flag;
    }
    
    public static boolean isValidKitBasedLicense(LicenseBean licenseBean) throws Exception{
        final List<KitLicense> kitLicenseList = licenseBean.getKitLicenseList();
        boolean isValid = true;
        // An empty kit list marks the license invalid, but the outlet checks below still run.
        if(kitLicenseList.isEmpty()){
            isValid = false;
            LOGGER.log(Level.SEVERE, "Invalid Kit License: Activated License is Kit Based but Kit Details are empty");
        }
        // Any exception from decoding the activation key propagates to the caller.
        final int totalOutlets = LicenseEncryptionUtil.decodeLicenseActivationKey(licenseBean.getActivationKey()).getOutlets();
        int kitLicensedOutlets = 0,kitUsedOutlets=0;
        for(KitLicense kitLicense : kitLicenseList){
            kitLicensedOutlets += kitLicense.getLicensedCount();
            kitUsedOutlets += kitLicense.getUsedCount();
        }
        // Only the first failing check is logged. Example: 10 outlets, kits licensed 8 and used 9
        // fails only the third check, since 8 < 9.
        if(totalOutlets < kitLicensedOutlets){
            isValid = false;
            LOGGER.log(Level.SEVERE, new StringBuilder("Invalid Kit License: Total Licensed Outlets (").append(totalOutlets)
                    .append(") is less than the Total Kit Licensed Outlets (")
                    .append(kitLicensedOutlets).append(")").toString());
        } else if (totalOutlets < kitUsedOutlets) {
            isValid = false;
            LOGGER.log(Level.SEVERE, new StringBuilder("Invalid Kit License: Total Licensed Outlets (").append(totalOutlets)
                    .append(") is less than the Used Kit Licensed Outlets (")
                    .append(kitUsedOutlets).append(")").toString());
        } else if (kitLicensedOutlets < kitUsedOutlets) {
        	isValid = false;
        	LOGGER.log(Level.SEVERE, new StringBuilder("Invalid Kit License: Total Kit Licensed Outlets (")
        			.append(kitLicensedOutlets).append(") is less than the Used Kit Licensed Outlets (")
        			.append(kitUsedOutlets).append(")").toString());
        	
        }
        return isValid;
    }

    /**
     * @param data value to be validated
     * @return boolean value
     */
    public static boolean isValidData(Object data) {
      return CommonCustIdentityUtil.isValidData(data);
    }

}
