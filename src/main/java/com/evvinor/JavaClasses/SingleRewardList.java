package com.evvinor.JavaClasses;

/**
 * One reward row: what earns it, the gold, silver and bronze medals it gives, and whether the
 * user has reached it.
 */
public class SingleRewardList {

    String label;
    int goldCount;
    int silverCount;
    int bronzeCount;
    /**
     * Public with no accessor, so unlike the counts it is read and set directly.
     */
    public boolean isFlag;

    /**
     * Counts are kept as given, with no range check.
     */
    public SingleRewardList(String label, int goldCount, int silverCount, int bronzeCount, boolean isFlag) {
        this.label = label;
        this.goldCount = goldCount;
        this.silverCount = silverCount;
        this.bronzeCount = bronzeCount;
        this.isFlag = isFlag;
    }

    public String getLabel() {
        return label;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public int getSilverCount() {
        return silverCount;
    }

    public int getBronzeCount() {
        return bronzeCount;
    }
}
