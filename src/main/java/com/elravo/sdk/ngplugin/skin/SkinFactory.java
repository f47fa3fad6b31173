/*
 * Creates each inflated view itself, then lets SkinViewHelper rework it using the plugin code the
 * factory holds. A name without a dot is treated as a framework widget, and a name with one as a
 * fully qualified class. Any failure returns null, so the inflater goes on with its own creation.
 * Both Factory2 entry points end in the four-argument method.
 */
package com.elravo.sdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.elravo.sdk.ngplugin.PluginLogger;
import com.elravo.sdk.ngplugin.view.SkinViewHelper;

/**
 * The inflater factory SkinViewHelper installs: it creates each view itself so that the plugin's
 * dynamic texts replace the texts the layout gives. A view it cannot create (a fragment tag, a
 * missing class) is left to the inflater's own path.
 */
public class SkinFactory implements LayoutInflater.Factory2 {
    /**
     * Fixed per factory and passed unchanged to both SkinViewHelper calls for every view.
     */
    private final String code;

    public SkinFactory(String code) {
        this.code = code;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A bare name such as TextView goes through onCreateView, which supplies the framework
            // package. A name such as androidx.recyclerview.widget.RecyclerView is loaded as
            // written.
            view = name.indexOf('.') == -1
                    ? inflater.onCreateView(context, parent, name, attrs)
                    : inflater.createView(context, name, null, attrs);
        } catch (Exception e) {
            PluginLogger.log("SkinFactory: " + name + " left to the inflater: " + e);
            // Returning null means "not handled" to the inflater, so a failure here loses only the
            // dynamic text, not the view.
            return null;
        }
        // Only views created here reach SkinViewHelper. A view the inflater builds after a null
        // return keeps the layout's own text.
        if (view != null) {
            SkinViewHelper.applyDynamicText(view, attrs, code);
            SkinViewHelper.fixSamsungSelectHandle(view, code);
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The parentless variant delegates with a null parent.
        return onCreateView(null, name, context, attrs);
    }
}
