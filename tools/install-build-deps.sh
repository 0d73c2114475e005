#!/usr/bin/env bash
# Machine setup for the Maven build and tests (Debian 12): aapt v1 + API-29 framework-res.apk for
# the resources, tesseract (Chinese and English) for the stand-in server's text recognition.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
   || ! command -v tesseract >/dev/null || [ -z "$(ls /usr/share/tesseract-ocr/*/tessdata/chi_sim.traineddata 2>/dev/null)" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends \
    aapt android-framework-res tesseract-ocr tesseract-ocr-eng tesseract-ocr-chi-sim
fi
