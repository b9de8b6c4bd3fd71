package dma.xch.hmi.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs a command in a shell, as root through su when asked.
 */
public class ShellUtils {

	public static class CommandResult {
		/** The shell's exit code; -1 when it could not be run. */
		public int result;
		/** The output's lines joined with ",". */
		public String successMsg;

		public CommandResult(int result, String successMsg) {
			this.result = result;
			this.successMsg = successMsg;
		}
	}

	public static CommandResult execCommand(String command, boolean isRoot) {
		StringBuilder out = new StringBuilder();
		try {
			// Uses su when isRoot and sh otherwise; the command is fed on stdin.
			Process process = new ProcessBuilder(isRoot ? "su" : "sh").start();
			OutputStream os = process.getOutputStream();
			// The trailing exit ends the shell after the command, so waitFor can return.
			os.write((command + "\nexit\n").getBytes());
			os.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			// Only stdout is read; lines are joined with ",".
			while ((line = reader.readLine()) != null) {
				if (out.length() > 0) {
					out.append(",");
				}
				out.append(line);
			}
			reader.close();
			// The exit code is read only after stdout has been drained.
			return new CommandResult(process.waitFor(), out.toString());
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return new CommandResult(-1, "");
		}
	}
}
