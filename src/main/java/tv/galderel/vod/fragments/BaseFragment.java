/*
 * Base fragment that keeps four on/off flags for the screen code to read, plus two empty layout
 * hooks that subclasses override. Every flag starts false. The data and layout flags can be set
 * and reset, but the pop-up and login/signup bar flags only have setters, so once raised they stay
 * true for that instance.
 */
package tv.galderel.vod.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment
{
    private boolean popUpFlag = false;

    private boolean dataUpdateFlag = false;
    private boolean layoutUpdateFlag = false;

    private boolean loginSignupBottomBarFlag = false;

    public boolean getDataUpdateFlag() {
        return dataUpdateFlag;
    }

    public boolean getLayoutUpdateFlag() {
        return layoutUpdateFlag;
    }

    public boolean getLoginSignupBottomBarFlag() {
        return loginSignupBottomBarFlag;
    }

    public boolean getPopUpFlag() {
        return popUpFlag;
    }

    public void resetDataUpdateFlag() {
        dataUpdateFlag = false;
    }

    public void resetLayoutUpdateFlag() { layoutUpdateFlag = false; }

    public void setDataUpdateFlag()
    {
        dataUpdateFlag = true;
    }

    public void setLayoutUpdateFlag()
    {
        layoutUpdateFlag = true;
    }

    public void setLoginSignupBottomBarFlag()
    {
        loginSignupBottomBarFlag = true;
    }

    public void setPopUpFlag()
    {
        popUpFlag = true;
    }

    /**
     * Does nothing here; a subclass that needs layout work overrides this hook and updateLayout.
     */
    public void constructLayout()
    {
    }

    public void updateLayout()
    {
    }

}
