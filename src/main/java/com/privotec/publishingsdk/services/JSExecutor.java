package com.privotec.publishingsdk.services;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;

/**
 * Runs JavaScript with Rhino, in interpreted mode so that it also runs on Android.
 */
public class JSExecutor {
    private static final String TAG = "JSExecutor";

    private static final Callable KEEP_VALUE = new Callable() {
        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            return args[1];
        }
    };

    /**
     * Runs code, then calls its function with args (JSON objects and arrays become JavaScript
     * ones). Returns the function's result as a JSONObject, or null when the script fails or its
     * result is no object.
     */
    public JSONObject execJSON(String code, String function, Object[] args) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, code, "javascript", 1, null);
            Object fn = scope.get(function, scope);
            if (!(fn instanceof Function)) {
                Log.e(TAG, "execJSON: no function " + function);
                return null;
            }
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof JSONObject || args[i] instanceof JSONArray) {
                    jsArgs[i] = NativeJSON.parse(cx, scope, args[i].toString(), KEEP_VALUE);
                } else {
                    jsArgs[i] = Context.javaToJS(args[i], scope);
                }
            }
            Object result = ((Function) fn).call(cx, scope, scope, jsArgs);
            if (!(result instanceof Scriptable)) {
                return null;
            }
            return new JSONObject((String) NativeJSON.stringify(cx, scope, result, null, null));
        } catch (Exception e) {
            Log.e(TAG, "execJSON failed: " + e.getMessage());
            return null;
        } finally {
            Context.exit();
        }
    }
}
