// Stand-in for the OPPO wallet key SDK's command model (com.finshell.wallet.key.model), written by Gson:
// one APDU command and the pattern its answer must match.
package com.finshell.wallet.key.model;

public class Command {
    private String command;
    private String checker;

    public Command() {
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setChecker(String checker) {
        this.checker = checker;
    }
}
