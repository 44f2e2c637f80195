package unnamed;

/**
 * The tools the host offers, each with the label that titles its panel.
 */
public enum PanelConfig {
    /**
     * Instance state saves these names and reads them back with valueOf, so renaming a constant
     * breaks restore.
     */
    ADJUST(R.string.feather_adjust),
    PERSPECTIVE(R.string.feather_perspective);

    public final int labelResId;

    PanelConfig(int labelResId) {
        this.labelResId = labelResId;
    }
}
