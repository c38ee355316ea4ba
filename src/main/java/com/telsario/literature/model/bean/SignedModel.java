package com.telsario.literature.model.bean;

import java.util.List;

/**
 * The sign-in calendar as built for the welfare screen. The error model stands for a missing
 * response.
 */
public class SignedModel {
    public SignedInfo info;
    public List<SignedGift> signedGiftList;
    public List<String> signDayList;
    private boolean error;

    public static SignedModel getErrorSignedModel() {
        SignedModel model = new SignedModel();
        model.error = true;
        return model;
    }

    public boolean isErrorSignedModel() {
        return error;
    }
}
