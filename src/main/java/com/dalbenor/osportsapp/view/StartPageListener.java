/*
 * Callbacks telling the splash screen whether the advert info and image loaded.
 */
package com.dalbenor.osportsapp.view;

import com.dalbenor.osportsapp.bean.Advert;

public interface StartPageListener {
    void loadAdInfoOk(Advert advert);
    void loadAdInfoError();
    void loadAdImageError();
    void loadAdImageOk();
}
