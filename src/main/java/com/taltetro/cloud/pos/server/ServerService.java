/*
 * Runs the embedded HTTP server that other terminals call. onCreate prepares a shared static
 * ServerBuilder with the configured port and a timeout. Each onStart toggles the server: if it is
 * running it is stopped; otherwise registered clients are cleared, the seven cy/ handlers are
 * attached and the server is started. The built server is kept in a static field, so the next
 * start command can find and stop it.
 */
package com.taltetro.cloud.pos.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.http.server.HttpServerControl;
import com.http.server.ServerBuilder;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

public class ServerService extends Service {
    public static HttpServerControl server;
    public static ServerBuilder serverBuilder;

    public ServerService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServerService.serverBuilder = ServerBuilder.create();
        // localServicePortMajor falls back to a string resource. A non-numeric value throws
        // NumberFormatException during onCreate.
        ServerService.serverBuilder.setPort(Integer.parseInt(PosDatabase.getSysParm("localServicePortMajor", this.getString(R.string.LocalServicePortValue))));
        ServerService.serverBuilder.setTimeout();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A start command that arrives while the server is running acts as a stop, so callers must
        // track which state they are toggling to.
        if (ServerService.server != null && ServerService.server.isRunning()) {
            ServerService.server.stopServer();
            Toast.makeText(this, "\u4e3b\u6536\u94f6\u5173\u95ed", Toast.LENGTH_LONG).show();
        } else {
            // Clearing the client map lets terminals register again through cy/ConnectServer after
            // a restart.
            ConnectServerHandler.connectedClients.clear();
            LogUtil.info(new StringBuilder("\u8bf7\u6c42url\uff1a\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\uff1a").append(String.format("%s_%s", PosDatabase.getSysParm("TenantCode", ""), PosDatabase.getSysParm("BranchCode", ""))).toString());
            ServerService.serverBuilder.addHandler("cy/ConnectServer", new ConnectServerHandler());
            ServerService.serverBuilder.addHandler("cy/Order", new OrderListHandler());
            ServerService.serverBuilder.addHandler("cy/SynchronizeOrder", new SynchronizeOrderHandler());
            ServerService.serverBuilder.addHandler("cy/SynchronizeTable", new SynchronizeTableHandler());
            // This handler gets the service itself so it can send its broadcast after saving or
            // deleting a bill.
            ServerService.serverBuilder.addHandler("cy/Order/Update", new AndServerUpdateOrderHandler(this));
            ServerService.serverBuilder.addHandler("cy/Table/Update", new UpdateTableHandler());
            ServerService.serverBuilder.addHandler("cy/Table", new AllTablesHandler());
            // The builder is reused across starts, so the handlers are added to it again on each
            // start before it builds.
            ServerService.server = ServerService.serverBuilder.build();
            ServerService.server.start2();
            Toast.makeText(this, "\u4e3b\u6536\u94f6\u542f\u52a8", Toast.LENGTH_LONG).show();
        }
    }
}
