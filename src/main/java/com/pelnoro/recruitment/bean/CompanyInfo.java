package com.pelnoro.recruitment.bean;

/**
 * A company (its boss) a job post or job-wanted post can be hidden from; the chosen list is sent as the shield_word JSON.
 * checked is the selection state of the company list; Kotlin callers read it as checked and as isChecked.
 */
public class CompanyInfo {
    private String user_id;
    private String company_name;
    private String true_name;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
