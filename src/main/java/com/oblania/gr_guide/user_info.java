/*
 * Holds one user's identity strings and permission flags as package-private fields, with no
 * behaviour beyond the constructor's defaults.
 */
package com.oblania.gr_guide;

class user_info {


    String   user_id,
            user_name,
            user_cpr,
            user_android_id,
            user_password,
            user_group_id,
            user_group_name,
            user_group_caption

            ;
    boolean

            user_active,
            user_admin,
            user_group_perm_clinic,
            user_group_perm_social,
            user_group_perm_guide,
            user_group_perm_supervision,
            user_group_perm_admin,
            user_group_perm_clinic_super,
            user_group_perm_social_super,
            user_group_perm_guide_super,
            user_group_perm_supervision_super,
            user_group_perm_admin_super,
            user_group_perm_att_own,
            user_group_perm_att_all,
            user_not_found;


    /**
     * The defaults describe a user who was not found: the id is "0", every flag is false except
     * user_not_found, which starts true, and the other string fields stay null until assigned.
     * Code that fills the object has to clear user_not_found itself.
     */
    user_info() {
        user_id = "0";
        user_active = false;
        user_admin = false;
        user_group_perm_clinic = false;
        user_group_perm_social = false;
        user_group_perm_guide = false;
        user_group_perm_supervision = false;
        user_group_perm_admin = false;
        user_group_perm_clinic_super = false;
        user_group_perm_social_super = false;
        user_group_perm_guide_super = false;
        user_group_perm_supervision_super = false;
        user_group_perm_admin_super = false;
        user_group_perm_att_own = false;
        user_group_perm_att_all = false;
        user_not_found = true;

    }

}
