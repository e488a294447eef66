/*
 * Shared cancel flag: Main sets allow to false when the download dialog is cancelled.
 */
package th.in.meen.bustracking;

public class DownloadThreadFlag
{
    public boolean allow;
}
