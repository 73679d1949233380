// Stand-in for Forge's NetworkEvent: the context a message handler gets (sender, server thread).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static final class Context {
        private final MinecraftServer server;
        private final ServerPlayer sender;
        /**
         * Nothing reads packetHandled in this stub, while Forge uses it to mark the packet as
         * consumed.
         */
        private boolean packetHandled;

        public Context(MinecraftServer server, ServerPlayer sender) {
            this.server = server;
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Queues the work for the server thread (the next server tick). */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return server.execute(work);
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }
    }
}
