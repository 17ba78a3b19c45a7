#!/bin/sh
# Run by exec-maven-plugin (generate-sources) right after maven-dependency-plugin copied every AAR (all scopes,
# transitive) to target/aar. Unpacks them, puts their classes in target/classes (= compile + test classpath) and
# links app res + all AAR res with aapt1 into R.java (app + one per library package) and target/resources.ap_.
set -eu
T=target S= P=
rm -rf $T/res && cp -r src/main/res $T/res
if [ -d $T/res/navigation ]; then # aapt1 has no "navigation" type: move graphs to xml/, alias them as @navigation/x
  mkdir -p $T/res/xml $T/res/values && mv $T/res/navigation/* $T/res/xml/ && rmdir $T/res/navigation
  { echo '<resources>'; for f in src/main/res/navigation/*.xml; do n=$(basename $f .xml)
    echo "<item type=\"navigation\" name=\"$n\">@xml/$n</item>"; done; echo '</resources>'; } > $T/res/values/aapt1-navigation.xml
fi
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d && unzip -q $a -d $d && rm $a # re-copied next build, so a stale version never lingers
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
# aapt2-isms aapt1 rejects: <id name=../>, re-declared format of android: attrs, forward @id/ references
find $T/res $T/aar/*/res -path '*/values*/*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
find $T/res $T/aar/*/res -name '*.xml' ! -path '*/values*' -exec sed -i 's|="@id/|="@+id/|g' {} +
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S $T/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $T/generated-sources/r -F $T/resources.ap_
