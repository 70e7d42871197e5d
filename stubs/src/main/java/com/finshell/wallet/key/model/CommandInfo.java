// Stand-in for the OPPO wallet key SDK's command list model (com.finshell.wallet.key.model), written by Gson.
package com.finshell.wallet.key.model;

import java.util.List;

public class CommandInfo {
    private List<Command> commands;
    private String nextStep;

    public CommandInfo() {
    }

    public void setCommands(List<Command> commands) {
        this.commands = commands;
    }

    public void setNextStep(String nextStep) {
        this.nextStep = nextStep;
    }
}
