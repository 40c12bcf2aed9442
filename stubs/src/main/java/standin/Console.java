// Stand-in console of the Paper server and the AWD core: loads the addon named on the command line, then runs typed lines.
package standin;

import de.galvedor.api.AwdAddon;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private Console() {}

    /** Arguments: the addon's class name, then the server folder (default target/server). */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(args.length > 1 ? args[1] : "target/server"), System.out);
        StandInPlayer steve = server.join("Steve");
        steve.op = true;
        AwdAddon addon = AwdAddon.load(args[0], server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                run(server, steve, line.trim());
            } catch (RuntimeException e) {
                server.log("Nicht verstanden: " + line + " (" + e + ")");
            }
        }
        addon.onDisable();
    }

    private static void run(StandInServer server, StandInPlayer player, String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "as" -> {
                StandInPlayer other = server.getPlayerExact(w[1]);
                if (other == null) server.log(w[1] + " ist nicht online");
                else run(server, other, line.split("\\s+", 3)[2]);
            }
            case "console" -> server.dispatch(server.console, line.substring(7).trim());
            case "tab" -> server.log(server.complete(player, line.substring(4)).toString());
            case "join" -> server.log(server.join(w[1]).getName() + " ist online");
            case "quit" -> { server.quit(w[1]); server.log(w[1] + " ist offline"); }
            case "drop" -> server.log(server.drop(server.getPlayerExact(w[1]).getLocation().add(Double.parseDouble(w[4]),
                Double.parseDouble(w[5]), Double.parseDouble(w[6])), new ItemStack(w[2], Integer.parseInt(w[3]))).toString());
            case "tick" -> {
                server.tick(Integer.parseInt(w[1]));
                for (StandInItem item : server.items) if (item.velocity != null) server.log(item + ": Geschwindigkeit " + item.velocity);
            }
            case "click" -> player.click(Integer.parseInt(w[1]));
            default -> {
                if (line.startsWith("/")) server.dispatch(player, line);
                else if (!line.isEmpty()) server.log("Unbekannte Zeile: " + line);
            }
        }
    }
}
