/*
 * Holds one stored pass row, with its timestamps, flags, folder and its current and previous Pass.
 * Static helpers look up or change records inside a list by the pair passTypeId and serialNumber.
 * PassLoader builds these records from database rows and sorts them with compareTo, which orders
 * by createTime. The helpers do nothing for a null list. Matching calls equals on each record's
 * passTypeId and serialNumber, so records in the list must have both non-null.
 */
package eu.norvitix.wallet.services;

import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class PassRecord implements Comparable<PassRecord>, Serializable {

    private long id;
    private long createTime;
    private long updateTime;                // update time in milliseconds
    private PassType passStyle;
    private String passTypeId;              // passTypeId from the pass
    private String serialNumber;            // serialNumber from the pass
    private String groupingId;

    private boolean flagged;
	private boolean visible;
    private boolean pending;
    private long passFolder;                // id of the passfolder

    private String nfcMessage;
    /**
     * currentPass is the pass in use; previousPass holds the one it replaced, or null when there
     * is none or it was cleared.
     */
    private Pass currentPass;
    private Pass previousPass;

    public PassRecord(long id, long createTime, long updateTime, PassType passStyle, String passTypeId, String serialNumber,
                      String groupingId, boolean flagged, boolean visible, boolean pending, long passFolder, String nfcMessage, Pass currentPass, Pass previousPass) {
        this.id = id;
        this.createTime = createTime;
        this.updateTime = updateTime;
		this.passStyle = passStyle;
        this.passTypeId = passTypeId;
        this.serialNumber = serialNumber;
        this.groupingId = groupingId;
        this.flagged = flagged;
        this.visible = visible;
        this.pending = pending;
        this.passFolder = passFolder;
        this.nfcMessage = nfcMessage;
        this.currentPass = currentPass;
        this.previousPass = previousPass;
    }

    /**
     * removes the previousPass entry from the first found PassRecord in the list with the matching passTypeId and serialNumber
     */
    public static void clearPreviousPass(ArrayList<PassRecord> passRecords, String passTypeId, String serialNumber) {
        if (passRecords != null) {
            for (PassRecord pr : passRecords) {
                if (pr.getPassTypeId().equals(passTypeId) && pr.getSerialNumber().equals(serialNumber)) {
                    pr.previousPass = null;
                    return;
                }
            }
        }
    }

    /**
     * Unlike clearPreviousPass, this and the other update helpers keep scanning and change every
     * matching record, not just the first.
     */
    public static void updateVisibility(ArrayList<PassRecord> passRecords, String passTypeId, String serialNumber, boolean visible) {
        if (passRecords != null) {
            for (PassRecord pr : passRecords) {
                if (pr.getPassTypeId().equals(passTypeId) && pr.getSerialNumber().equals(serialNumber)) {

                    pr.setVisible(visible);
                }
            }
        }
    }

    public static void updateFlagged(ArrayList<PassRecord> passRecords, String passTypeId, String serialNumber, boolean flagged) {
        if (passRecords != null) {
            for (PassRecord pr : passRecords) {
                if (pr.getPassTypeId().equals(passTypeId) && pr.getSerialNumber().equals(serialNumber)) {
                    pr.setFlagged(flagged);
                }
            }
        }
    }

    public static void updatePending(ArrayList<PassRecord> passRecords, String passTypeId, String serialNumber, boolean pending) {
        if (passRecords != null) {
            for (PassRecord pr : passRecords) {
                if (pr.getPassTypeId().equals(passTypeId) && pr.getSerialNumber().equals(serialNumber)) {
                    pr.setPending(pending);
                }
            }
        }
    }

    public static void updatePassFolder(ArrayList<PassRecord> passRecords, String passTypeId, String serialNumber, long passFolder) {
        if (passRecords != null) {
            for (PassRecord pr : passRecords) {
                if (pr.getPassTypeId().equals(passTypeId) && pr.getSerialNumber().equals(serialNumber)) {
                    pr.setPassFolder(passFolder);
                }
            }
        }
    }

    /**
     * Stamps the first match with the current time, moves its currentPass into previousPass and
     * stores newPass. The time is read once before the loop. createTime is left alone, so the
     * record's place in a createTime sort doesn't change.
     */
    public static void replaceCurrentPass(ArrayList<PassRecord> passRecords, String passTypeId, String serialNumber, Pass newPass) {
        long updateTime = System.currentTimeMillis();

        if (passRecords != null) {
            for (PassRecord pr : passRecords) {
                if (pr.getPassTypeId().equals(passTypeId) && pr.getSerialNumber().equals(serialNumber)) {
                    pr.updateTime = updateTime;
                    pr.previousPass = pr.currentPass;
                    pr.currentPass = newPass;
                    return;
                }
            }
        }
    }

    /**
     * Removes every record with the same passTypeId and serialNumber, then appends the new one at
     * the end, so the list is out of createTime order until it is sorted again. A null list is
     * left unchanged.
     */
    public static void upsertRecord(ArrayList<PassRecord> passRecords, PassRecord record) {
    	if(passRecords != null) {
    		//first remove any existing records
    		removeRecords(passRecords, record.getPassTypeId(), record.serialNumber);
    		//then add the record
			passRecords.add(record);
    	}
    }

    /**
     * Moves every record from one folder id to another; for example, called with 3 and 7, all
     * records with passFolder 3 get 7. Matching is by folder id only.
     */
    public static void updatePassFolderById(ArrayList<PassRecord> passRecords, long oldPassFolderId, long newPassFolderId) {
        if (passRecords != null) {
            for (PassRecord pr : passRecords) {
                if (pr.getPassFolder() == oldPassFolderId) {
                    pr.setPassFolder(newPassFolderId);
                }
            }
        }
    }

    public static void removeRecords(ArrayList<PassRecord> passRecords, String passTypeId, String serialNumber) {
    	if(passRecords != null) {
    		// Loops over a copy so that removing from passRecords doesn't shift the indices being
    		// walked. remove(pr) removes that same object, since PassRecord doesn't override
    		// equals, and every match is removed.
    		ArrayList<PassRecord> tempList = new ArrayList<>(passRecords);
    		for(int i = 0; i < tempList.size(); i++) {
    			PassRecord pr = tempList.get(i);
    			if(pr.getPassTypeId().equals(passTypeId) && pr.getSerialNumber().equals(serialNumber)) {
    				passRecords.remove(pr);
    			}
    		}
    	}
    }

    /**
     * Returns the first record matching both keys, or null when none matches or the list is null.
     */
    public static PassRecord findRecord(ArrayList<PassRecord> passRecords, String passTypeId, String serialNumber) {
        if (passRecords != null) {
            for (PassRecord pr : passRecords) {
                if (pr.getPassTypeId().equals(passTypeId) && pr.getSerialNumber().equals(serialNumber)) {
                    return pr;
                }
            }
        }

        return null;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setPassFolder(long passFolder) {
        this.passFolder = passFolder;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Orders by createTime ascending, returning 1, 0 or -1 as this record is later, equal or
     * earlier. Records with the same createTime compare as 0, and since Collections.sort is stable
     * they keep their previous relative order.
     */
    @Override
	public int compareTo(PassRecord another) {
		if (this.createTime > another.createTime) return 1;
		if (this.createTime == another.createTime) return 0;
		return -1;
	}

	public String getGroupingId() {
		return groupingId;
	}

	public long getId() {
		return id;
	}

    public Pass getPreviousPass() {
        return previousPass;
    }

    public Pass getCurrentPass() {
        return currentPass;
    }

    public long getPassFolder() {
        return passFolder;
    }

    public PassType getPassStyle() {
        return passStyle;
    }

    public String getPassTypeId() {
        return passTypeId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isPending() {
        return pending;
    }

    public String getNfcMessage() {
        return nfcMessage;
    }
}
