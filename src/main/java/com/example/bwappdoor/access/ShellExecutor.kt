/*
 * Runs a command by writing it to the standard input of a su or sh process, then collects and
 * filters the output. The pm helpers build on it and only check whether any result came back.
 */
package com.example.bwappdoor.access

/**
 * Runs shell commands, as root through su for run mode 0.
 */
class ShellExecutor {

    companion object {
        /**
         * Runs command in su (root) or sh with env (null inherits). Returns null when the shell
         * cannot start or exits non-zero, else the output lines containing filter (all lines when
         * filter is null) joined by '\n'.
         */
        fun exec(command: String, root: Boolean, env: Array<String>?, filter: String?): String? {
            try {
                val process = Runtime.getRuntime().exec(if (root) "su" else "sh", env)
                process.outputStream.bufferedWriter().use {
                    it.write(command)
                    // The appended exit ends the shell after the command, so reading below reaches
                    // end of stream and waitFor can return.
                    it.write("\nexit\n")
                }
                // All output is read before waitFor, so a shell that fills its output pipe is
                // never left waiting for a reader.
                val lines = process.inputStream.bufferedReader().readLines()
                if (process.waitFor() != 0) {
                    return null
                }
                return lines.filter { filter == null || it.contains(filter) }.joinToString("\n")
            } catch (e: Exception) {
                return null
            }
        }

        /**
         * Disables the package for the user (run mode 0); true when pm succeeded.
         */
        fun disablePackage(pkg: String): Boolean {
            return exec("pm disable-user $pkg", true, null, null) != null
        }

        /**
         * Enables the package (run mode 0); true when pm succeeded.
         */
        fun enablePackage(pkg: String): Boolean {
            return exec("pm enable $pkg", true, null, null) != null
        }
    }
}
