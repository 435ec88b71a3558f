/*
 * Builds an ACTION_SENDTO mail Intent and starts it, adjusting where the message contents go to
 * suit the device's mail app. create() looks up a mailer type for the device in the
 * "mail.properties" asset and caches it in a static field, then returns a Mail builder. The
 * builder's chained setters collect the fields. send() reads the cached type to decide whether
 * each field goes into Intent extras, into the mailto URI, or into both. Call create() before
 * send(), because a Mail built directly reads the type while it is still -1.
 */
package com.cyvitix.mini.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.PropertyResourceBundle;

/**
 * 端末ごとのメーラー種別に合わせてメール送信Intentを組み立てる
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class MailUtil {
    /**
     * Values match the integers in mail.properties. With 0, subject and body go into both extras
     * and URI while recipients go only into the URI. With 1 everything goes into extras. With 2
     * everything goes into the URI.
     */
    private static final int MAILER_EXTRA_AND_URI = 0;
    private static final int MAILER_EXTRA = 1;
    private static final int MAILER_URI = 2;
    /**
     * -1 means the type has not been read yet. create() fills it in, and every Mail reads it
     * through the two private predicates below; volatile makes a value written on one thread
     * visible to others.
     */
    private static volatile int sMailerType = -1;

    protected MailUtil() {
    }

    /**
     * Fluent builder: each setter returns this so calls can be chained. The recipient lists stay
     * null until the first to, cc or bcc call, and send() skips any list that is still null.
     */
    public static class Mail {
        Activity mActivity;
        /**
         * Defaults to true, so send() wraps the Intent in a chooser unless chooser(false) is
         * called.
         */
        boolean useChooser = true;
        String mChooserTitle;

        String mMimeType;
        String mSubject;
        String mBody;
        ArrayList<String> mToList, mCcList, mBccList;

        public Mail(final Activity activity) {
            mActivity = activity;
        }

        public Mail body(final String body) {
            mBody = body;
            return this;
        }

        public Mail type(final String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Mail chooser(final boolean useChooser) {
            this.useChooser = useChooser;
            return this;
        }

        public Mail chooserTitle(final String chooserTitle) {
            mChooserTitle = chooserTitle;
            return this;
        }

        public Mail subject(final String subject) {
            mSubject = subject;
            return this;
        }

        /**
         * Duplicates are kept, so an address added twice is sent twice.
         */
        public Mail to(final String to) {
            if (null == mToList) {
                mToList = new ArrayList<String>();
            }
            mToList.add(to);
            return this;
        }

        public Mail cc(final String cc) {
            if (null == mCcList) {
                mCcList = new ArrayList<String>();
            }
            mCcList.add(cc);
            return this;
        }

        public Mail bcc(final String bcc) {
            if (null == mBccList) {
                mBccList = new ArrayList<String>();
            }
            mBccList.add(bcc);
            return this;
        }

        public void send() {
            final Intent mIntent = new Intent(Intent.ACTION_SENDTO);
            final StringBuilder sb = new StringBuilder(100);
            sb.append("mailto:");
            final boolean appendExtra = isAppendContentsToExtra();
            final boolean appendUri = isAppendContentsToUri();

            if (null != mToList) {
                // Only type 1 puts recipients in EXTRA_EMAIL. Type 0 writes them only into the URI
                // even though subject and body go into both.
                if (!appendUri && appendExtra) {
                    mIntent.putExtra(Intent.EXTRA_EMAIL, mToList.toArray(new String[mToList.size()]));
                }
                // Addresses are joined with commas right after "mailto:" and are not encoded, e.g.
                // a@x and b@x give "mailto:a@x,b@x".
                if (appendUri) {
                    final int size = mToList.size();
                    for (int i = 0; i < size; i++) {
                        if (i != 0) {
                            sb.append(',');
                        }
                        sb.append(mToList.get(i));
                    }
                }
            }

            if (mMimeType != null) {
                mIntent.setType(mMimeType);
            }

            // hasParam records whether '?' has been written, so later parameters are joined with
            // '&'. For example, to=a@x with subject S, body B and cc c@x gives
            // "mailto:a@x?subject=S&body=B&cc=c@x". Subject and body are URI-encoded, so "Q&A"
            // goes as "Q%26A".
            boolean hasParam = false;
            if (mSubject != null) {
                if (appendExtra) {
                    mIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                }
                // Subject is the first parameter that can be written, so it always opens the query
                // with '?'.
                if (appendUri) {
                    hasParam = true;
                    sb.append('?');
                    sb.append("subject=").append(Uri.encode(mSubject));
                }
            }

            if (mBody != null) {
                if (appendExtra) {
                    mIntent.putExtra(Intent.EXTRA_TEXT, mBody);
                }
                if (appendUri) {
                    sb.append(hasParam ? '&' : '?');
                    sb.append("body=").append(Uri.encode(mBody));
                    hasParam = true;
                }
            }

            // Several cc addresses share one parameter, e.g. "&cc=c@x,d@x". Unlike subject and
            // body, they are not encoded.
            if (null != mCcList) {
                if (!appendUri && appendExtra) {
                    mIntent.putExtra(Intent.EXTRA_CC, mCcList.toArray(new String[mCcList.size()]));
                }
                if (appendUri) {
                    final int size = mCcList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            sb.append(hasParam ? '&' : '?');
                            sb.append("cc=");
                        } else {
                            sb.append(',');
                        }
                        sb.append(mCcList.get(i));
                    }
                    // Set after the cc loop so that a following bcc parameter starts with '&'.
                    hasParam = true;
                }
            }

            if (null != mBccList) {
                if (!appendUri && appendExtra) {
                    mIntent.putExtra(Intent.EXTRA_BCC, mBccList.toArray(new String[mBccList.size()]));
                }
                if (appendUri) {
                    final int size = mBccList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            sb.append(hasParam ? '&' : '?');
                            sb.append("bcc=");
                        } else {
                            sb.append(',');
                        }
                        sb.append(mBccList.get(i));
                    }
                }
            }

            // The URI is parsed only after every part has been appended, so the data holds the
            // complete mailto string.
            mIntent.setData(Uri.parse(sb.toString()));

            // If chooserTitle() was never called, the chooser gets a null title.
            mActivity.startActivity(useChooser ? Intent.createChooser(mIntent, mChooserTitle)
                    : mIntent);
        }

        /**
         * With type -1, or any number other than 0 to 2, both predicates are false and only the
         * bare "mailto:" data goes out.
         */
        private boolean isAppendContentsToUri() {
            return sMailerType == MAILER_EXTRA_AND_URI || sMailerType == MAILER_URI;
        }

        private boolean isAppendContentsToExtra() {
            return sMailerType == MAILER_EXTRA_AND_URI || sMailerType == MAILER_EXTRA;
        }
    }

    /**
     * Tries the lowercase Build.DEVICE key first, then "default", and falls back to type 0 when
     * both are blank. A missing asset also gives 0. Any other exception, such as a
     * NumberFormatException from a non-numeric value, is logged and also gives 0. After that the
     * file is not read again while the cached value is not -1.
     */
    public static Mail create(final Activity activity) {
        if (sMailerType == -1) {
            final String deviceName = Build.DEVICE.toLowerCase();
            InputStream is = null;
            try {
                is = activity.getResources().getAssets().open("mail.properties");
                final PropertyResourceBundle mailConf = new PropertyResourceBundle(is);

                String mailerTypeString = null;
                try {
                    // getString throws when the key is absent; swallowing that lets the lookup
                    // fall through to "default".
                    mailerTypeString = mailConf.getString(deviceName);
                } catch (final Exception ignored) {

                }

                if (StringUtil.isBlank(mailerTypeString)) {
                    try {
                        mailerTypeString = mailConf.getString("default");
                    } catch (final Exception e) {

                    }
                }

                if (StringUtil.isBlank(mailerTypeString)) {
                    sMailerType = MAILER_EXTRA_AND_URI;
                } else {
                    // A non-numeric value makes parseInt throw here, and the general catch below
                    // handles it.
                    sMailerType = Integer.parseInt(mailerTypeString);
                }
            }
            catch (final FileNotFoundException e) {
                sMailerType = MAILER_EXTRA_AND_URI;
            }
            catch (final Exception e) {
                Log.w("TOM", e);
                // Keeps any value already stored; otherwise falls back to type 0.
                if (sMailerType == -1) {
                    sMailerType = MAILER_EXTRA_AND_URI;
                }
            }
            finally {
                IOUtil.closeQuietly(is);
            }

            Log.i("TOM", "Mailer Type: " + sMailerType + ", Device: " + deviceName);
        }

        return new Mail(activity);
    }

    /**
     * Sends subject and body with no recipients, through the chooser by default, so the user
     * enters the address in the mail app.
     */
    public static void sendAboutArticleDetail(final Activity activity, final String subject,
            final String body) {
        create(activity)
                .subject(subject)
                .body(body)
                .send();
    }

}
