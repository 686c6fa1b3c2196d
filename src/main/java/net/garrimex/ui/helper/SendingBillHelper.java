/*
 * Asks the user to confirm an order picked in the bot chat and, on Yes, publishes its details over
 * MQTT. The dialog shows the confirm question with the order's name on a new line.
 */
package net.garrimex.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.util.logger.GarriMexLogger;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.utils.ResResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class SendingBillHelper {

    private static final SendingBillHelper sInstance = new SendingBillHelper();

    public static SendingBillHelper getInstance() {
        return sInstance;
    }

    public void readyToSelectBill(Context context, final BotOrderInfo order) {
        // The No button has no listener, so it only closes the dialog and nothing is sent.
        new AlertDialog.Builder(context)
                .setMessage(ResResolver.getString("garrimex_order_confirm") + "\n" + order.getName())
                .setNegativeButton(ResResolver.getString("garrimex_no"), null)
                .setPositiveButton(ResResolver.getString("garrimex_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Publishes to the order topic an object with id, orderType, name and
                            // url, all taken from the order; if building the JSON fails, the error
                            // is logged and nothing is published.
                            MqttConfig.getInstance().publish("order", new JSONObject().put("id", order.getId())
                                    .put("orderType", order.getType()).put("name", order.getName()).put("url", order.getUrl()));
                        } catch (JSONException e) {
                            GarriMexLogger.error("readyToSelectBill", e);
                        }
                    }
                })
                .show();
    }
}
