#!/usr/bin/env bash
# Unpacks the AARs (jetifying the three built on the old support library), mends their res for
# Debian's aapt v1, puts their classes on the class path and runs aapt for R.java and resources.ap_.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
JETIFY="com.afollestad.material-dialogs.core me.zhanghai.android.materialprogressbar.library com.pddstudio.highlightjs-android"
mkdir -p $T/aar $T/classes $T/test-classes $T/assets $T/generated-sources/r

if [ ! -f $T/aar/.done ]; then
  for f in $T/aars/*.aar; do
    name=$(basename "$f" .aar)
    for j in $JETIFY; do
      if [[ $name == $j-* ]]; then
        if [ ! -f $T/jetifier.cp ]; then
          mvn -q -f build/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/$T/jetifier.cp"
        fi
        java -cp "$(cat $T/jetifier.cp)" build/jetifier/Jetify.java "$f" "$T/aar/$name.jetified.aar"
        f=$T/aar/$name.jetified.aar
      fi
    done
    rm -rf "$T/aar/$name" && unzip -qo "$f" -d "$T/aar/$name"
    dest=$T/classes
    [[ $name == androidx.test.* ]] && dest=$T/test-classes
    for jar in "$T/aar/$name/classes.jar" "$T/aar/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ -d "$T/aar/$name/res" ]; then
      find "$T/aar/$name/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
      find "$T/aar/$name/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    [ -d "$T/aar/$name/assets" ] && cp -r "$T/aar/$name/assets/." $T/assets/
  done
  touch $T/aar/.done
fi

args=() packages=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [[ $d != *androidx.test* ]] && args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && packages+=("$p")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A $T/assets -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
